/*
 * Searches the current genre's artist or song listing on a server and shows the matches in a list.
 * search() cancels any running loader, clears the list for the active mode and starts a
 * SearchLoader. That loader downloads and parses JSON off the UI thread, then appends its results
 * to the activity's artists or songs list and refreshes the adapter. The artistsMode flag follows
 * the artists radio button, and the adapter reads it on every call to pick which list to show.
 * Tapping an artist opens its songs tab at once, while tapping a song starts an ArtistLoader that
 * first finds the song's artist. Both loaders need the genre that onResume reads from the app.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;
import com.dortanex.wkla.database.MP3Artist;
import com.dortanex.wkla.database.MP3Track;
import com.dortanex.wkla.objects.MP3Genre;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class MP3Search extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener
{
    public static final String	TAG						= "MP3Search";
    /**
     * Item ids for the entries that onCreateOptionsMenu adds to the options menu.
     */
    private static final int	MENU_ITEM_RELOAD		= 1;
    private static final int    MENU_ITEM_CLOSE			= 2;
	public long					total;
	/**
	 * At most one search runs at a time: closeTask cancels and drops it, and its onPostExecute
	 * clears this field on success and on failure.
	 */
	private SearchLoader		mSearchTask				= null;
	/**
	 * Holds the pending song-to-artist lookup; closeTask cancels it, and a new tap replaces it.
	 */
	private ArtistLoader		mArtistTask				= null;
	private AdView				mAd						= null;
	private EditText			phraseEdit;
	private ProgressBar			progressBar;
	private TextView			titleText, infoText;
	private ListView			listView;
	private ImageButton			startButton;
	private RadioGroup			searchGroup;
	private RadioButton			artistsRadio, songsRadio;
	private SearchListAdapter	searchAdapter;
	/**
	 * Result lists shown by SearchListAdapter; a search clears and fills only the list for its
	 * mode, so the other list keeps its earlier results.
	 */
	private List<MP3Artist>		artists				= new ArrayList<MP3Artist>();
	private List<MP3Track>		songs				= new ArrayList<MP3Track>();
	/**
	 * True while the artists radio is checked; the adapter reads it live, so flipping it switches
	 * the displayed list without a reload.
	 */
	private boolean				artistsMode			= true;
	private String				phrase;
	/**
	 * Position updateList restores when the ListView reports no selected item.
	 */
	private int					currentIndex;
	public int					offset				= 0;
	/**
	 * Genre whose server URLs both loaders query; while it is null every search fails with
	 * "Invalid genre!".
	 */
	private MP3Genre			genre				= null;
	//---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	    setContentView(R.layout.search);
		//
		phraseEdit = (EditText)findViewById(R.id.phrase);
		// Routes the keyboard's search action to onEditorAction, so pressing search on the
		// keyboard starts a query just like the start button.
		phraseEdit.setOnEditorActionListener(this);
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.search));
		infoText = (TextView)findViewById(R.id.info);
		infoText.setText("");
		// Kept hidden until a loader needs it; each loader also hides it again before and after it
		// runs.
		infoText.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);
		searchGroup = (RadioGroup)findViewById(R.id.searchGroup);
	    artistsRadio = (RadioButton)findViewById(R.id.artistsRadio);
	    songsRadio = (RadioButton)findViewById(R.id.songsRadio);
	    // Both radios share one listener, and onCheckedChanged reads only the artists radio, so
	    // the order in which the two callbacks fire does not matter.
	    artistsRadio.setOnCheckedChangeListener(this);
	    songsRadio.setOnCheckedChangeListener(this);
	    listView = (ListView)findViewById(R.id.list);
	    listView.setCacheColorHint(0);
	    listView.setSelector(R.drawable.selector);
	    listView.setDividerHeight(0);
	    listView.setOnItemClickListener(this);
	    // The adapter reads the activity's own lists, so later changes to those lists only need
	    // notifyDataSetChanged.
	    searchAdapter = new SearchListAdapter(this);
	    listView.setAdapter(searchAdapter);
	    startButton = (ImageButton)findViewById(R.id.start);
	    startButton.setOnClickListener(this);
	    //---ADMOB-----------------------------------------------------------------
	    mAd = (AdView)this.findViewById(R.id.admob);
	    // Requests a banner ad when the activity is created; onDestroy destroys the ad view.
	    mAd.loadAd(new AdRequest.Builder().build());
	}
	//---------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		// The genre is read again on every resume, so a change made while this screen was paused
		// applies to the next search; the title becomes, for example, "Search - Rock".
		genre = MP3PlayerApp.getCurrentGenre(this);
		if(genre != null) titleText.setText(String.format("%s - %s", getResources().getString(R.string.search), genre.title));
	}
	//---------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mAd != null) mAd.destroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so neither loader touches the views
		// after the activity is gone.
		closeTask();
	}
	//---------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// Back handling is handed to the parent activity that embeds this one.
		this.getParent().onBackPressed();
	}
	//-----------------------------------------------------------------------------------------------------------
	public void closeTask()
	{
		if (mSearchTask != null)
		{
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		if (mArtistTask != null)
		{
			mArtistTask.cancel(true);
			mArtistTask = null;
		}
	}
	//---------------------------------------------------------
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean consumed = false;
	    // Only the search action is consumed; other editor actions return false so their default
	    // handling still runs.
	    if (actionId == EditorInfo.IME_ACTION_SEARCH)
	    {
	    	search();
	        consumed = true;
	    }
	    return consumed;
	}
	//---------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		if (v == startButton)
		{
			// The start button asks the app to show an interstitial before searching; the keyboard
			// search path skips this step.
			MP3PlayerApp.interstitial(this);
			search();
		}
	}
	//---------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    menu.add(0, MENU_ITEM_RELOAD, 0, R.string.reload).setIcon(R.drawable.ic_menu_refresh);
	    menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}
	//---------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Close is handled through the app; every other id, reload included, goes to the
			// superclass.
			case MENU_ITEM_CLOSE:
				MP3PlayerApp.close(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	//--- EVENTS ------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int index, long id)
	{
		// getItemAtPosition goes through the adapter's getItem, which returns null for
		// out-of-range positions, hence the check below.
		Object obj = adapterView.getItemAtPosition(index);
		if(obj != null)
		{
			// The adapter picks its list by the same flag, so the cast below matches the type of
			// the tapped row.
			if(artistsMode)
			{
				MP3Artist item = (MP3Artist)obj;
				// Artists already carry their id, so their songs tab opens directly with no server
				// call.
				MP3PlayerApp.switchArtistsTab(this, MP3MainArtists.ID_SONGS, item.getArtist(), item.getName(), 0);
			}
			else
			{
				MP3Track item = (MP3Track)obj;
				// Cancelling any earlier lookup first means only the latest tapped song switches
				// tabs.
				closeTask();
		    	mArtistTask = new ArtistLoader(this, item);
				mArtistTask.execute();
			}
		}
	}
	//---------------------------------------------------------
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// This fires for both the button being unchecked and the one being checked, so the mode is
		// read from the artists radio and not from isChecked; the refresh shows whatever that
		// mode's list already holds.
		artistsMode = artistsRadio.isChecked();
		searchAdapter.notifyDataSetChanged();
	}
	//----------------------------------------------------------------------------------------------------------
	public void search()
	{
		// Cancelling first stops an in-flight loader from appending into the list that is about to
		// be cleared.
		closeTask();
		// Emptying the list and notifying the adapter blanks the view while the new search loads.
		if(artistsMode) artists.clear(); else songs.clear();
		searchAdapter.notifyDataSetChanged();
		phrase = phraseEdit.getText().toString();
		// The mode must be current before the loader is built, because SearchLoader copies it into
		// mArtistsMode when it is constructed.
		artistsMode = artistsRadio.isChecked();
		Utils.hideKeyboard(this, listView);
    	mSearchTask = new SearchLoader(this, phrase);
		mSearchTask.execute();
	}
	//----------------------------------------------------------------------------------------------------------
    public void updateList()
    {
	 	// Keeps the selection across a refresh: with position 5 selected and 20 rows afterwards,
	 	// row 5 is selected again; -1 means no selection and falls back to currentIndex; positions
	 	// outside the new count are left alone.
	 	int ix = listView.getSelectedItemPosition();
 		if(ix == -1) ix = currentIndex;
		searchAdapter.notifyDataSetChanged();
		if(ix >= 0 && ix < searchAdapter.getCount()) listView.setSelection(ix);
    }
    //----------------------------------------------------------------------------------------------------------
    private class ArtistLoader extends AsyncTask<Void, String, Boolean>
    {
        /**
         * Starts as the localized unknown-error text; the background step overwrites it on each
         * failure path, and onPostExecute toasts it.
         */
        private String mMsg = null;
        private Context mContext;
        private MP3Track mTrack;
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs only
         * after doInBackground has returned.
         */
        private List<MP3Artist> list = new ArrayList<MP3Artist>();
        // constructor
        public ArtistLoader(Context ctx, MP3Track t) 
        {
        	mContext = ctx;
        	mTrack = t;
        	if(mMsg == null) mMsg = getResources().getString(R.string.error_unknown);
        }
    	//---------------------------------------------------------
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
    		infoText.setText("");
    		infoText.setVisibility(View.GONE);
    	}
    	//---------------------------------------------------------
        @Override
        protected void onPostExecute(Boolean result)
        {
			progressBar.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.GONE);
            // The result is a boxed Boolean, so the null check guards the unboxing.
            if (result != null && result == true)
            {
            	for(int i = 0; i < list.size(); i++)
            	{
            		MP3Artist artist = list.get(i);
            		// The first artist whose artist field matches the song's artist wins.
            		if(artist != null && artist.artist == mTrack.artist)
            		{
            			MP3PlayerApp.stop(MP3Search.this, 0);
            			// The song's track number minus one is passed as the index, e.g. track 3
            			// gives 2.
            			MP3PlayerApp.switchArtistsTab(MP3Search.this, MP3MainArtists.ID_SONGS, artist.artist, artist.name, (int)mTrack.track -1);
            			return;
            		}
            	}
            	// The download worked, but no entry matched the song's artist.
            	mMsg = "Artist name not available!";
                Utils.toastCenter(mContext, mMsg);
            }
            else
            {
            	if (mMsg == null) mMsg = "An error occured!";
                Utils.toastCenter(mContext, mMsg);
            }
            // Clearing the reference leaves closeTask nothing to cancel before the next tap.
            mArtistTask = null;
            list.clear();
        }
        //---------------------------------------------------------
        @Override
        protected void onProgressUpdate(String... msg) 
        {
        	super.onProgressUpdate(msg);
            try {
                if (msg[0] != null) infoText.setText(msg[0]);
            } catch (Exception e) { }
        }
        //---------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void... params) 
        {
        	boolean ret = false;
        	//
        	if(genre == null)
        	{
            	mMsg = "Invalid genre!";
            	return false;
        	}
        	// The artists URL is fetched with no query, so the whole artist list of the genre
        	// comes back.
        	String url = genre.artists;
        	// step 1: get data from server
        	byte[] buffer = Utils.getUrl(url);
        	// A null buffer means the download failed.
        	if(buffer == null)
        	{
        		mMsg = "Unable to load genre!";
        		return false;
        	}
        	// The bytes are decoded with the platform default charset; trimming makes a
        	// whitespace-only reply count as empty.
        	String data = new String(buffer);
        	data = data.trim();
        	if(data.length() == 0)
        	{
        		mMsg = "No genre data returned!";
        		return false;
        	}
        	// step 2: convert data
        	list.clear();
    		try
    		{
    			// The reply is expected to hold "result" ("success" or "error"), "message" and, on
    			// success, a "data" array; a result with any other value leaves ret false and mMsg
    			// unchanged.
    			JSONObject jo = new JSONObject(new JSONTokener(data));
    			if(jo != null)
    			{
    				String result = jo.getString("result");
    				if(result.equalsIgnoreCase("error")) mMsg = jo.getString("message");
    				else if(result.equalsIgnoreCase("success"))
    				{
    					// On success, "message" must parse as a long or getLong throws, which ends
    					// in "Data conversion error!"; its value is not used.
    					jo.getLong("message");
    					if(jo.has("data"))
    					{
    						JSONArray ja = jo.optJSONArray("data");
        					if(ja != null)
        					{
        						publishProgress(getResources().getString(R.string.loading));
        						int size = ja.length();
    	        	    		for(int i = 0; i < size; i++)
    	        	    		{
    	        	    			JSONObject jao = ja.getJSONObject(i);
    	        	    			MP3Artist artist = new MP3Artist();
    	        	    			// Entries that copy rejects are skipped, but setId still uses
    	        	    			// the array index, so with entries 0 and 2 valid the ids are 0
    	        	    			// and 2.
    	        	    			if(artist.copy(jao))
    	        	    			{
    	        	    				artist.setId(i);
    	        	    				list.add(artist);
    	        	    				ret = true;
    	        	    			}
    	        	    		}
    	        	    		// An empty list also leaves ret false, so this message is the one
    	        	    		// shown.
    	        	    		if(list.size() == 0) mMsg = "No artists loaded!";
    						}
    					}
    				}
    			}
    		}
    		catch (JSONException e1)
    		{
    			mMsg = "Data conversion error!";
    			return false;
    		}
        	return ret;
    	}
    }
    //----------------------------------------------------------------------------------------------------------
    private class SearchLoader extends AsyncTask<Void, String, Boolean>
    {
        private String mPhrase = null;
        private String mMsg = null;
        private Context mContext;
        /**
         * The mode is copied when the loader is created, so toggling the radios during a search
         * does not change which list gets the results.
         */
        private boolean mArtistsMode = artistsMode;
        /**
         * Results wait in these private lists until onPostExecute, so the activity's lists change
         * only on the UI thread.
         */
        private List<MP3Artist> mArtists = new ArrayList<MP3Artist>();
        private List<MP3Track> mSongs = new ArrayList<MP3Track>();

        // constructor
        public SearchLoader(Context ctx, String phrase) 
        {
        	mContext = ctx;
        	mPhrase = phrase;
        	if(mMsg == null) mMsg = getResources().getString(R.string.error_unknown);
        }
    	//---------------------------------------------------------
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
    		infoText.setText("");
    		infoText.setVisibility(View.GONE);
    	}
    	//---------------------------------------------------------
        @Override
        protected void onPostExecute(Boolean result)
        {
			progressBar.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.GONE);
            if (result != null && result == true)
            {
            	// Appends instead of replacing; search() emptied this list before starting the
            	// loader.
            	if(mArtistsMode) artists.addAll(mArtists); else songs.addAll(mSongs);
            	Utils.hideKeyboard(mContext, listView);
            	MP3Search.this.updateList();
				mSearchTask = null;
            }
            else
            {
            	if(mMsg == null) mMsg = "An error occured!";
            	// Turns the generic empty-result text into a genre-specific one, e.g. with genre
            	// "Rock" and no songs: No song found in "Rock" genre!
            	if(genre != null && mMsg.equals(mArtistsMode ? "No artists loaded!" : "No songs loaded!"))
            	{
            		if(mArtistsMode) mMsg = String.format("No artist found in \"%s\" genre!", genre.title);
            		else mMsg = String.format("No song found in \"%s\" genre!", genre.title);
            	}
				Utils.toastCenter(mContext, mMsg);
				mSearchTask = null;
            }
        }
        //---------------------------------------------------------
        @Override
        protected void onProgressUpdate(String... msg) 
        {
        	super.onProgressUpdate(msg);
            try {
                if (msg[0] != null) infoText.setText(msg[0]);
            } catch (Exception e) { }
        }
        //---------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void... params) 
        {
        	boolean ret = false;
        	mPhrase = mPhrase.trim();
        	// In artist mode spaces become hyphens, e.g. "pink floyd" becomes "pink-floyd", the
        	// same form getView turns back into spaces for display.
        	if(mArtistsMode) mPhrase = mPhrase.replace(" ", "-");
        	//
        	if(genre == null)
        	{
            	mMsg = "Invalid genre!";
            	return false;
        	}
        	// The base URL must have no query string of its own, since "?index=0&size=100" is
        	// added, which asks for the first 100 matches only.
        	String url = (mArtistsMode) ? genre.artists : genre.songs;
        	url += "?index=0";
        	url += "&size=100";
        	// step 1: get data from server
        	byte[] buffer = Utils.getUrl(url + "&search=" + Utils.getEncodedQuery(mPhrase));
        	if(buffer == null)
        	{
        		mMsg = "Unable to load genre!";
        		return false;
        	}
        	String data = new String(buffer);
        	data = data.trim();
        	if(data.length() == 0)
        	{
        		mMsg = "No genre data returned!";
        		return false;
        	}
        	// step 2: convert data
        	if(mArtistsMode) mArtists.clear(); else mSongs.clear();
    		try
    		{
    			JSONObject jo = new JSONObject(new JSONTokener(data));
    			if(jo != null)
    			{
    				String result = jo.getString("result");
    				if(result.equalsIgnoreCase("error")) mMsg = jo.getString("message");
    				else if(result.equalsIgnoreCase("success"))
    				{
    					jo.getLong("message");
    					if(jo.has("data"))
    					{
    						JSONArray ja = jo.optJSONArray("data");
        					if(ja != null)
        					{
        						publishProgress(getResources().getString(R.string.loading));
        						int size = ja.length();
    	        	    		for(int i = 0; i < size; i++)
    	        	    		{
    	        	    			JSONObject jao = ja.getJSONObject(i);
    	        	    			if(mArtistsMode)
    	        	    			{
	        	    					MP3Artist artist = new MP3Artist();
	        	    					if(artist.copy(jao))
	        	    					{
	        	    						artist.setId(i);
	        	    						mArtists.add(artist);
	        	    						ret = true;
	        	    					}
    	        	    			}
    	        	    			else
    	        	    			{
    	        	    				MP3Track track = new MP3Track();
    	        	    				if(track.copy(jao))
    	        	    				{
    	        	    					track.setId(i);
    	        	    					// The play path is built from the genre archive, the
    	        	    					// artist and the track number padded to three digits,
    	        	    					// e.g. track 7 gives <archive>/<artist>/imagen007.mp3.
    	        	    					track.path = genre.archive + "/" + track.artist + "/imagen" + String.format("%03d", track.track) + ".mp3";
    	        	    					mSongs.add(track);
    	        	    					ret = true;
    	        	    				}
    	        	    			}
    	        	    		}
    	        	    		// onPostExecute compares these exact strings to choose the
    	        	    		// genre-specific message, so both places must stay identical.
    	        	    		if(mArtistsMode) { if(mArtists.size() == 0) mMsg = "No artists loaded!"; }
    	        	    		else { if(mSongs.size() == 0) mMsg = "No songs loaded!"; }
    						}
    					}
    				}
    			}
    		}
    		catch (JSONException e1)
    		{
    			mMsg = "Data conversion error!";
    			return false;
    		}
        	return ret;
    	}
    }
    // list adapter ------------------------------------------------------------------------------------------
    public class SearchListAdapter extends BaseAdapter
    {
    	Context context;
    	public SearchListAdapter(Context context)
    	{
    		super();
    		this.context = context;
    	}
    	public int getCount()
		{
			// A null list counts as zero rows.
			int count = 0;
			if(artistsMode)
			{
				if(artists != null) count = artists.size();
			}
			else if(songs != null) count = songs.size();
			return count;
		}
    	public Object getItem(int position)
		{
			Object result = null;
			// Out-of-range positions give null instead of throwing; onItemClick and getView both
			// check for it.
			if(getCount() == 0) return result;
			if(artistsMode)
			{
				if(position >= 0 && position < getCount()) result = artists.get(position);
			}
			else if(position >= 0 && position < getCount()) result = songs.get(position);
			return result;
		}
    	@Override
    	public long getItemId(int position)
        {
			// Returns -1 when there is no item at the position; otherwise the item's id, which the
			// loaders set to its index in the server's data array.
			long index = -1;
			Object obj;
			if(artistsMode)
			{
	    		obj = getItem(position);
				if(obj != null)
				{
					MP3Artist item = (MP3Artist)obj;
					index = item.getId();
				}
			}
			else
			{
	    		obj = getItem(position);
				if(obj != null)
				{
					MP3Track item = (MP3Track)obj;
					index = item.getId();
				}
			}
			return index;
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View row = convertView;
    		ViewHolder holder = null;
    		LayoutInflater inflater = null;
    		//----------
    		if(row == null)
    		{
    			inflater = getLayoutInflater();
    			// New rows are inflated with no parent; the holder stored as the row's tag lets
    			// recycled rows skip findViewById.
    			row = inflater.inflate(R.layout.artists_list, null);
    			holder = new ViewHolder();
    			holder.titleText = (TextView)row.findViewById(R.id.title);
    			row.setTag(holder);
    		}
    		else holder = (ViewHolder)row.getTag();
    		// make data ----------------
    		Object obj = getItem(position);
    		if(obj != null)
    		{
    			if(artistsMode)
    			{
    				MP3Artist artist = (MP3Artist)obj;
    				// Hyphens become spaces, so "pink-floyd" at position 0 is shown as "1. PINK
    				// FLOYD".
    				String title = artist.getName().replace("-", " ");
    				// Only items whose id is not -1 get the 1-based number prefix and upper case;
    				// others show their text as stored.
    				if(artist.getId() != -1)
    				{
    					String str = String.format("%d", position + 1);
    					title = str + ". " + title.toUpperCase();
    				}
 					holder.titleText.setText(title);
    			}
    			else
    			{
    				MP3Track track = (MP3Track)obj;
    				String title = track.getTitle();
    				if(track.getId() != -1)
    				{
    					String str = String.format("%d", position + 1);
    					title = str + ". " + title.toUpperCase();
    				}
 					holder.titleText.setText(title);
    			}
    		}
    		return row;
    	}
    }
    //----------------------------------------------------------------------------------------------------------
    static class ViewHolder
    {
        public TextView 	titleText;
    }
}
