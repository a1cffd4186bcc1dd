/*
 * Shows a paged list of artists for the current genre, fetched as JSON from the genre's artists
 * address 100 at a time by an AsyncTask and appended to the static artists list that the adapter
 * draws. onResume triggers the first load when the list is empty, and the scroll listener calls
 * next() near the end of the list to fetch further pages. The fields offset, total and loading are
 * shared between the activity and the task and decide whether another page may load. Tapping an
 * artist highlights it, switches to the songs tab for that artist and shows an interstitial ad.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;
import com.dortanex.wkla.database.MP3Artist;
import com.dortanex.wkla.objects.ListScrollListener;
import com.dortanex.wkla.objects.MP3Genre;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MP3Artists extends Activity
								implements View.OnClickListener,
										   AdapterView.OnItemClickListener {

	public final static String TAG = "MP3Artists";

	private static final int    MENU_ITEM_RELOAD = Menu.FIRST + 0;
	private static final int    MENU_ITEM_CLOSE  = Menu.FIRST + 1;

	/* Members */
	private AdView 		     mAd                     = null;
	private ListView         listView                = null;
	private ArtistsListAdapter artistAdapter         = null;
	private ArtistsScrollListener artistScroller     = null;
	private ArtistsLoader      mTask                 = null;
	/**
	 * Start index of the next page to request; reset to 0 by reload() and advanced by 100 after
	 * each non-empty page.
	 */
	private int              offset                  = 0;
	/**
	 * Total artist count reported by the server in a successful response; next() stops paging once
	 * the list reaches it.
	 */
	private long 			 total                   = 0;
	private ProgressBar	     progressBar             = null;
	private TextView 	     infoText                = null;
	private TextView 	     titleText               = null;
	/**
	 * True from the task's onPreExecute until onPostExecute, so reload() and next() ignore
	 * requests while a page is loading.
	 */
	private boolean          loading                 = false;

	/**
	 * Position drawn with the active style; -1 means none, and it is reset whenever a new loader
	 * is created.
	 */
	public 	int              clickIndex              = -1;
	public static List<MP3Artist> artists            = null;
	private MP3Genre genre               	         = null;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		setContentView(R.layout.artists);

		// A fresh list per creation, so onResume finds it empty and loads the first page.
		artists = new ArrayList<MP3Artist>();

		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.artists);
		
		infoText = (TextView)findViewById(R.id.info);
		infoText.setText("");
		infoText.setVisibility(View.GONE);
		
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);

		listView = (ListView)findViewById(R.id.list);
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.selector_blank);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setDrawSelectorOnTop(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				listView.setSelection(-1);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				listView.setSelection(-1);
			}
		});
		
		artistAdapter = new ArtistsListAdapter(this);			
		listView.setAdapter(artistAdapter);

		// Threshold 2 is passed to ListScrollListener, whose onMore callback calls next().
		artistScroller = new ArtistsScrollListener(2);
		listView.setOnScrollListener(artistScroller);

		/* AdMob */
		mAd = (AdView)findViewById(R.id.admob);
		mAd.loadAd(new AdRequest.Builder().build());
	}

	@Override	
	protected void onResume() {
		super.onResume();
		
		genre = MP3PlayerApp.getCurrentGenre(this);
		if (genre != null) {
			titleText.setText(String.format("%s - %s", getResources().getString(R.string.artists), genre.title));
		}
		
		// Loads only when there is nothing to show; otherwise the existing list is just redrawn,
		// keeping the pages already fetched.
		if (artists      == null ||
		    artists.size() == 0) {
			reload();
		} else {
			/* Back to current screen */
			artistAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
			
		if (mAd != null) {
			mAd.destroy();
		}
		
		// Cancels any page still loading so the task does not update views of a destroyed
		// activity.
		unloader();

	}
	
	public void onClick(View v) {

	}

	@Override	
	public void onBackPressed() {

		// The back press is passed to the parent activity that hosts this screen.
		getParent().onBackPressed();

	}

	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_ITEM_RELOAD, Menu.NONE, R.string.reload)
			.setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, MENU_ITEM_CLOSE, Menu.NONE, R.string.close)
			.setIcon(R.drawable.ic_menu_close);

		return true;
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {

			case MENU_ITEM_RELOAD:
				reload();
				break;
	
			case MENU_ITEM_CLOSE:
				MP3PlayerApp.close(this);
				break;

			default :
				ret = super.onOptionsItemSelected(item);
				break;
	
		}
		
		return ret;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The highlight is set and redrawn before switching tabs so the tapped row shows as
		// active.
		clickIndex = position;
		artistAdapter.notifyDataSetChanged();

		MP3Artist obj = (MP3Artist)parent.getItemAtPosition(position);
		if (obj != null) {

			/* Switch Tab */
			MP3PlayerApp.switchArtistsTab(this, MP3MainArtists.ID_SONGS, obj.getArtist(), obj.getName(), 0);

			/* Interstitial Ad */
			MP3PlayerApp.interstitial(this);

		}
	}

    public void reload() {
    	// offset 0 makes the task's onPreExecute clear the list, so a reload starts over from the
    	// first page.
    	if (loading) return;

    	offset = 0;
    	loader();
    	
    }
    
    public void next() {
    	if (loading) return;

    	if (!Utils.isOnline(this))
    		return;

    	// Pages only after at least one full page has arrived and while fewer than total are held;
    	// e.g. total 250: 100 and 200 items load more, 250 stops, and a first page under 100 never
    	// pages.
    	if (artists.size() >= 100 && artists.size() < total) {
	    	loader();

			/* Interstitial Ad */
			MP3PlayerApp.interstitial(this);
    	}
	}

	public void unloader() {
	
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}	
	
	}
	
	public void loader() {
		
		// Any earlier task is cancelled first so at most one loader writes into the list.
		unloader();
		mTask = new ArtistsLoader(this);
		mTask.execute();
	
	}

	private class ArtistsLoader extends AsyncTask<Void, String, Boolean> {

		private Context mContext = null;
		private String  mMsg     = null;
		private List<MP3Artist> items = null;
		
		public ArtistsLoader(Context context) {
			super();

			mContext = context;
			mMsg     = context.getResources().getString(R.string.error_occurred);	
			clickIndex = -1;
			items = new ArrayList<MP3Artist>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar.setVisibility(View.VISIBLE);
			infoText.setText("");
			infoText.setVisibility(View.VISIBLE);
			loading = true;
			
			// Clearing here runs on the UI thread before the fetch, so the adapter never sees a
			// half-cleared list.
			if (offset == 0) 
				artists.clear();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.INVISIBLE);
			if (result == null ||
				result.booleanValue() == false) {

				/* Alert User */
				Utils.toast(mContext, mMsg);

			} else {

				// Results are gathered in the task's own list during the background work and only
				// appended here on the UI thread.
				for (int x = 0; x < items.size(); x++) {
					artists.add(items.get(x));
				}
				
				// offset moves only when the page had items, so an empty page leaves the next
				// request at the same index.
				if (items.size() > 0) {
			    	offset += 100;
				}
				
				artistAdapter.notifyDataSetChanged();

			}
			loading = false;
			// The scroll listener is told loading has ended so it can ask for the next page again.
			artistScroller.setLoading(loading);
		}

		@Override
		protected void onProgressUpdate(String... msg)
		{
			super.onProgressUpdate(msg);
			
			try {

				if (msg[0] != null) {
					infoText.setText(msg[0]);
				}

			} catch (Exception ex) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			publishProgress("Reading...");

			boolean ret = false;

			/* Get Active Genre */
			MP3Genre genre = MP3PlayerApp.getCurrentGenre(mContext);
			if (genre == null) {

				mMsg = "Invalid genre!";

			} else {

		        /* Get Resource */	
		        String url = genre.artists + "?index=" + offset + "&size=100" + "&time=" + System.currentTimeMillis();
		
		        byte[] buffer = Utils.getUrl(url);
		        // No data leaves ret false, so onPostExecute shows the generic error message.
		        if (buffer == null) {
		        }
		        else {
		    		String data = new String(buffer);
		    		if (data != null) {
		    			data = data.trim();
		    			if (data.length() > 0) {
		    				try {

		    					/* Parse and load */	
		    					JSONObject jo = new JSONObject(new JSONTokener(data));
		    					if (jo != null) {

		    						// "error" puts the server's message text into the toast;
		    						// "success" carries the total count in "message" and the rows
		    						// in "data", and counts as success whenever "data" is present,
		    						// even if it is not an array.
		    						String result = jo.getString("result");
		    						if (result.equalsIgnoreCase("error")) {

		    							mMsg  = jo.getString("message");

		    						} else
		    						if (result.equalsIgnoreCase("success")) {

		    							total = jo.getLong("message");
		    							if (jo.has("data")) {
		    								
		    								JSONArray ja = jo.optJSONArray("data");
		    								if (ja != null) {

		    									publishProgress("Processing...");

		    									int size = ja.length();
		    									for (int i = 0; i < size; i++) {

		    										JSONObject jao = ja.getJSONObject(i);
		    										MP3Artist item = new MP3Artist();
		    										if (item.copy(jao)) {
		    											// Ids are positions in the whole list, e.g. offset
		    											// 100 and i 3 give 103; a row whose copy fails is
		    											// skipped but the next still uses its own i.
		    											item.setId(offset + i);    																							
		    											items.add(item);

		    											// Cancellation is checked after each added item so a
		    											// cancelled task stops early.
		    											if (isCancelled())
		    												break;
		    									    }
		    									}
		    									
		    								}

		    								ret = true;
		    								
		    							}

		    						}

		    					}

		    				} catch (JSONException e) {
		    	   				// Malformed JSON is only logged; ret stays false and the user gets
		    	   				// the error toast.
		    	   				Log.i(TAG, "doInBackground: " + e);
		    				}
		    			}
		    		}
		        }
			}

			return ret;

        }

	}

	public class ArtistsScrollListener extends ListScrollListener
	{
		public ArtistsScrollListener(int visibleThreshold)
		{
			super(visibleThreshold);
		}
		
		@Override
		public void onMore(int actual) {
			next();
		}

		@Override
		public void onFirst(boolean yes) {
		}

	}

	public class ArtistsListAdapter extends BaseAdapter {

		Context mContext;
		
		public ArtistsListAdapter(Context context) {
			super();
			mContext = context;
		}

		public int getCount() {
			return artists != null ? artists.size() : 0;
		}

		public Object getItem(int position) {
			// Out-of-range or empty-list positions yield null, which getItemId turns into -1.
			return getCount() == 0          ? null :
				   position < 0            ? null :
				   position >= getCount()   ? null :
				   artists.get(position);
		}

		public long getItemId(int position) {
			MP3Artist item = (MP3Artist)getItem(position);
			return item == null ? -1 : item.getId();
		}
		
		public View getView(int position, View convertView, ViewGroup p) {
			View view = convertView;
		    if (view == null) {
		    	LayoutInflater vi = getLayoutInflater();
		        view = vi.inflate(R.layout.artists_list, null);
		    }
		    
			FrameLayout lyContainer = (FrameLayout) view.findViewById(R.id.container);

			boolean m = false;
			
		    TextView tvTitle = (TextView) view.findViewById(R.id.title);
		    MP3Artist item = (MP3Artist)getItem(position);
		    if (item != null) {
		    	String title = item.getName();
		    	title = title.replace("-", " ");
		    	// Rows with a real id are numbered from 1 and upper-cased, e.g. "foo-bar" at
		    	// position 2 becomes "3. FOO BAR"; rows with id -1 keep their text and are
		    	// coloured yellow below.
		    	if (item.getId() != -1) {
		    		title = String.format("%d", position+1) + ". " + title.toUpperCase();
				} else {
					m = true;
				}
		        tvTitle.setText(title);
			}

			int sel = listView.getSelectedItemPosition();
			// A row is drawn active when it is the list's selection or the last tapped position.
			if (position != sel && position != clickIndex) {
				tvTitle.setTextColor(Color.WHITE);
				lyContainer.setBackgroundResource(R.drawable.bar_normal);
			} else {
				tvTitle.setTextColor(Color.BLACK);
				lyContainer.setBackgroundResource(R.drawable.bar_active);
			}

			if (m) {
				tvTitle.setTextColor(0xffffca00);
			}
			
			return view;
		}
	}

}
