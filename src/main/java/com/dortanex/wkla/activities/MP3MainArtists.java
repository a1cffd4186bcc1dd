/*
 * Hosts the artists screen as a tab container with two embedded activities, MP3Artists and
 * MP3Songs, and hides the tab bar so tabs change only through a broadcast. On create it publishes
 * itself in MP3PlayerApp.artistsTab, resets MP3PlayerApp.alltracks to an empty map and starts
 * listening for the artists switch action. When that broadcast selects the songs tab, the artist
 * id, name and track are relayed to MP3Songs in a second broadcast. At most one receiver is
 * registered at a time, and it is removed on destroy.
 */
package com.dortanex.wkla.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;

import java.util.HashMap;

public class MP3MainArtists extends TabActivity
{
	// Debugging
	public static final String TAG = "Main";
	private TabHost tab;
	public MP3Songs songs;
	
	private MainArtistsReceiver mBroadcast = null;
	
	public static final String ID_ARTISTS	= "Artists";
	public static final String ID_SONGS		= "Songs";

	@Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		MP3PlayerApp.artistsTab = this;
		// Clearing the field makes register() below create and register a fresh receiver.
		mBroadcast = null;

		setContentView(R.layout.main);
		tab = getTabHost();

		Intent intent = new Intent(this, MP3Artists.class);
		tab.addTab(createTab(intent, ID_ARTISTS, ID_ARTISTS, R.drawable.tab_artists));

		intent = new Intent(this, MP3Songs.class);
		// Mode 0, id 0 and an empty name are the starting values until a switch broadcast supplies
		// an artist.
		intent.putExtra("mode",0);
		intent.putExtra("id",0L);
		intent.putExtra("name","");
		tab.addTab(createTab(intent, ID_SONGS, ID_ARTISTS, R.drawable.tab_artists));

		// With the bar hidden, the indicators built by createTab are never seen.
		tab.getTabWidget().setVisibility(View.GONE);

		// Selecting Songs once makes the TabHost start MP3Songs now, so it already runs before any
		// ACTION_TAB broadcast reaches it; Artists is then shown.
		tab.setCurrentTabByTag(ID_SONGS);
		tab.setCurrentTabByTag(ID_ARTISTS);
		
		MP3PlayerApp.alltracks = new HashMap<>();
		register();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// After onCreate this is a no-op because of the null check; since only onDestroy
		// unregisters, the receiver keeps listening while paused.
		register();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregister();
	}

	@Override
	public void onBackPressed() 
	{
		getParent().onBackPressed();
	}
	
	/**
	 * Builds a tab whose tag is id, with an indicator inflated from tabs_bg showing the title and
	 * icon.
	 */
	private TabHost.TabSpec createTab(Intent intent, String id, String title, int icon)
	{
		View tabview = getLayoutInflater().inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView)tabview.findViewById(R.id.tab_text);
		ImageView iv = (ImageView)tabview.findViewById(R.id.tab_icon);
		tv.setText(title);
		iv.setImageResource(icon);
		TabHost.TabSpec spec = tab.newTabSpec(id);
		spec.setIndicator(tabview);
		spec.setContent(intent);
		return spec;
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receiver that switches the visible tab and, when the songs tab is
	 * selected, forwards the chosen artist and track to it
	 */
	private class MainArtistsReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent != null) 
			{
				String action 	= intent.getAction();
				String tabid 	= intent.getStringExtra("tab");	// the tag of the tab to show
				if(action.equals("com.rock.mp3player.intent.artists.switch")) 
				{					
					tab.setCurrentTabByTag(tabid);
					// For example tab "Songs", id 7 and track 2 show the songs tab, broadcast id
					// 7, the name and track 2 to MP3Songs, then switch the main tab to Artists.
					if (tabid.equals(ID_SONGS)) {
						long id = intent.getLongExtra("id", 0);
						String title = intent.getStringExtra("name");
						int track = intent.getIntExtra("track", 0);
						Intent mIntent = new Intent(MP3Songs.ACTION_TAB);
						mIntent.putExtra("id", id);
						mIntent.putExtra("name", title);
						mIntent.putExtra("track", track);
						sendBroadcast(mIntent);
						MP3PlayerApp.switchMainTab(MP3MainArtists.this, ID_ARTISTS);
					}
				}
			}
		}
	}
	
	public void register()
	{
		// The null check keeps a second registration from delivering every broadcast twice.
		if (mBroadcast==null) {
			mBroadcast = new MainArtistsReceiver();
			IntentFilter  mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.rock.mp3player.intent.artists.switch");
			registerReceiver(mBroadcast,mIntentFilter);
		}
	}
	
	public void unregister()
	{
		if (mBroadcast!=null) {
			unregisterReceiver(mBroadcast);
			// Clearing the field lets a later register() attach again.
			mBroadcast = null;
		}
	}		
}
