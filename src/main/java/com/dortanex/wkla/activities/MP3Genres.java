/*
 * Shows the genres held in MP3PlayerApp.mGenres as a list inside a parent activity, highlighting
 * the row whose position equals the genre index saved in MP3Prefs. Tapping a different row saves
 * that position, redraws the rows, then replaces this screen with MP3Loader; tapping the current
 * row only shows the interstitial. A banner ad is loaded on create and destroyed with the
 * activity.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.MP3Prefs;
import com.dortanex.wkla.R;
import com.dortanex.wkla.objects.MP3Genre;

public class MP3Genres extends Activity implements 
							AdapterView.OnItemClickListener
{
	public static final String	TAG = "MP3Genres";
	private AdView 				mAd = null; 
	
	private ListView 			mList;
	private GenreListAdapter	mAdapter;

	private static final int MENU_ITEM_CLOSE	= Menu.FIRST + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.genres);
		mList = (ListView)findViewById(R.id.list);
		// A cache color hint of 0 is transparent, so the rows' own bar backgrounds stay visible
		// while the list scrolls.
		mList.setCacheColorHint(0);
		mList.setDividerHeight(0);
		mList.setOnItemClickListener(this);

		mAdapter = new GenreListAdapter(this);
		mList.setAdapter(mAdapter);

		// Create an ad.
		mAd = (AdView)findViewById(R.id.admob);
		// Initiate a generic request to load it with an ad
		mAd.loadAd(new AdRequest.Builder().build());	
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mAd!=null) {
			mAd.destroy();
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back is passed to the activity that embeds this one, so getParent() must be non-null
		// here.
		getParent().onBackPressed();
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
		case MENU_ITEM_CLOSE:
			MP3PlayerApp.close(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adp, View v, int pos, long id) 
	{
		// The interstitial is requested on every tap, including a tap on the row already selected.
		MP3PlayerApp.interstitial(this);
		// The saved genre is a row position: with 1 saved, tapping row 3 stores 3 and reloads,
		// while tapping row 1 does nothing more.
		if (pos != MP3Prefs.getGenre(this)) {
			MP3Prefs.setGenre(this, pos);
			updateList();
			startApp();
		}
	}
	
	public void startApp()
	{
		Intent intent = new Intent(this, MP3Loader.class);
		startActivity(intent);
		// Closing this list after starting the loader leaves only the loader on screen for the new
		// genre.
		finish();
	}
	
	public void updateList()
	{
		mAdapter.notifyDataSetChanged();
	}
	
	public class GenreListAdapter extends BaseAdapter 
	{
		Context mContext;

		public GenreListAdapter(Context c) 
		{          
			mContext = c;
		}

		public int getCount()
		{
			// A null genre list counts as zero rows, so the list shows empty.
			return (MP3PlayerApp.mGenres!=null) ? MP3PlayerApp.mGenres.size() : 0;
		}

		public Object getItem(int position) 
		{
			// Any position outside 0..count-1 gives null, which getView handles by leaving the
			// title unset.
			return (getCount()==0 || position<0 || position>=getCount()) ? null : MP3PlayerApp.mGenres.get(position);
		}
		
		public long getItemId(int id) 
		{
			// The row position doubles as the item id.
			return id;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is reused as is and a new one is inflated only when none is offered.
			View row = convertView;
			if(row == null)
			{
				LayoutInflater mLI = getLayoutInflater();
				row = mLI.inflate(R.layout.genres_list, null);
			}
			
			FrameLayout lyContainer 	= (FrameLayout)row.findViewById(R.id.container);
			TextView tvTitle    		= (TextView)row.findViewById(R.id.title);
			
			MP3Genre genre = (MP3Genre)getItem(position);
			if (genre!=null) {
				tvTitle.setText(genre.title);
			}
			
			// Both branches set color and background, because a recycled row still carries the
			// styling of the row it showed before.
			if (position==MP3Prefs.getGenre(mContext)) {
				tvTitle.setTextColor(0xFF000000);
				lyContainer.setBackgroundResource(R.drawable.bar_active);
			}
			else {
				tvTitle.setTextColor(0xFFFFFFFF);
				lyContainer.setBackgroundResource(R.drawable.bar_normal);
			}
			return row;
		}
	}	
}
