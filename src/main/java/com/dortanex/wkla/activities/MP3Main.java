/*
 * Tabbed main screen: six tabs, each hosting its own activity, with the artists tab shown first.
 * The receiver registered in onCreate and released in onDestroy lets MP3PlayerApp.switchMainTab
 * select a tab by tag from any screen. The TabScroller runs for the activity's lifetime.
 */
package com.dortanex.wkla.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortanex.utils.TabScroller;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;

import java.net.URI;

public class MP3Main extends TabActivity
{
	public static final String TAG = "MP3Main";
	public static final String ACTION_SWITCH = "com.rock.mp3player.intent.main.switch";

	/**
	 * Tab tags, used both for newTabSpec and for the "tab" extra of ACTION_SWITCH.
	 */
	public static final String ID_ARTISTS	= "Artists";
	public static final String ID_PLAYLIST	= "Playlist";
	public static final String ID_GENRES	= "Genres";
	public static final String ID_SEARCH	= "Search";
	public static final String ID_CONTACT	= "Contact";
	public static final String ID_HOME		= "Home";

	private TabHost tab;
	private TabScroller mScroller = null;
	private MainReceiver mBroadcast = null;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.main);
		tab = getTabHost();

		tab.addTab(createTab(new Intent(this, MP3MainArtists.class), ID_ARTISTS, R.string.artists, R.drawable.tab_artists));

		Intent intent = new Intent(this, MP3Songs.class);
		// Mode 1 makes MP3Songs show the saved playlist instead of an artist's songs.
		intent.putExtra("mode", 1);
		tab.addTab(createTab(intent, ID_PLAYLIST, R.string.playlist, R.drawable.tab_playlists));

		tab.addTab(createTab(new Intent(this, MP3Genres.class), ID_GENRES, R.string.genres, R.drawable.tab_genre));
		tab.addTab(createTab(new Intent(this, MP3Search.class), ID_SEARCH, R.string.search, R.drawable.tab_search));
		tab.addTab(createTab(new Intent(this, MP3Contact.class), ID_CONTACT, R.string.contact, R.drawable.tab_settings));

		intent = new Intent(this, MP3Web.class);
		intent.putExtra("title", getString(R.string.home));
		intent.putExtra("url", URI.create(MP3PlayerApp.catalogUrl).resolve("/").toString());
		tab.addTab(createTab(intent, ID_HOME, R.string.home, R.drawable.tab_home));

		tab.setCurrentTabByTag(ID_ARTISTS);

		mScroller = new TabScroller(this, (HorizontalScrollView)findViewById(R.id.scroller));
		mScroller.start();

		mBroadcast = new MainReceiver();
		registerReceiver(mBroadcast, new IntentFilter(ACTION_SWITCH));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mScroller.stop();
		unregisterReceiver(mBroadcast);
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes the whole tabbed screen instead of stepping through tabs; the playlist
		// tab's MP3Songs forwards its back press here.
		finish();
	}

	private TabHost.TabSpec createTab(Intent intent, String id, int title, int icon)
	{
		// Each indicator is its own inflated view carrying the tab's label and icon; the intent
		// becomes the tab's content activity.
		View tabview = getLayoutInflater().inflate(R.layout.tabs_bg, null);
		((TextView)tabview.findViewById(R.id.tab_text)).setText(title);
		((ImageView)tabview.findViewById(R.id.tab_icon)).setImageResource(icon);
		TabHost.TabSpec spec = tab.newTabSpec(id);
		spec.setIndicator(tabview);
		spec.setContent(intent);
		return spec;
	}

	/* Shows the tab that MP3PlayerApp.switchMainTab names */
	private class MainReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String tabid = intent.getStringExtra("tab");
			// A broadcast without a tab extra is ignored.
			if (tabid != null) tab.setCurrentTabByTag(tabid);
		}
	}
}
