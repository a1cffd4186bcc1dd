/*
 * Shows a list of tracks in one of two modes. In mode 0 it waits for an ACTION_TAB broadcast
 * naming an artist, then fetches that artist's playlist.xspf in a TracksLoader and caches the
 * result in MP3PlayerApp.alltracks. In mode 1 it rebuilds the list from the database playlist on
 * each resume. A tap sends a play command to MP3PlayerService, a long tap starts a download and
 * the row button adds the track to the playlist or removes it. Player and download broadcasts keep
 * the play button, the scrolling status and the row percentages current.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortanex.utils.Scroller;
import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3Downloader;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.MP3PlayerService;
import com.dortanex.wkla.R;
import com.dortanex.wkla.database.MP3Playlist;
import com.dortanex.wkla.database.MP3Track;
import com.dortanex.wkla.objects.DownloadItem;
import com.dortanex.wkla.objects.MP3Genre;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/* The songs of an artist (mode 0, in MP3MainArtists) or the playlist (mode 1, in MP3Main) */
public class MP3Songs extends Activity
								implements View.OnClickListener,
										   AdapterView.OnItemClickListener,
										   AdapterView.OnItemLongClickListener {

	public final static String TAG = "MP3Songs";
	public final static String ACTION_TAB = "com.rock.mp3player.intent.songs.tab";

	private static final int    MENU_ITEM_CLOSE  = Menu.FIRST + 1;

	/* Members */
	private int              mode                    = 0;
	/**
	 * The artist last asked for; a finished load for another id is cached but not shown.
	 */
	private long             artistId                = 0;
	/**
	 * Row highlighted by the adapter, -1 for none; set by a tap or by the track extra of
	 * ACTION_TAB.
	 */
	private int              selected                = -1;
	private List<MP3Track>   tracks                  = new ArrayList<MP3Track>();
	private ListView         listView                = null;
	private TracksListAdapter trackAdapter           = null;
	/**
	 * The load in flight, cancelled when another artist is requested or the screen is destroyed.
	 */
	private TracksLoader     mTask                   = null;
	private ProgressBar	     progressBar             = null;
	private TextView 	     titleText               = null;
	private ImageButton      playButton              = null;
	private Scroller         mScroller               = null;
	private SongsReceiver    mBroadcast              = null;
	/**
	 * Whether the last known state is playing; it chooses between pause and resume on the play
	 * button.
	 */
	private boolean          playing                 = false;
	/**
	 * Set once this screen starts a track, so only screens that started playback toast on a player
	 * error.
	 */
	private boolean          owner                   = false;
	/**
	 * Title of the current track; empty means there is nothing to resume.
	 */
	private String           nowPlaying              = "";

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		setContentView(R.layout.tracks);

		mode = getIntent().getIntExtra("mode", 0);

		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(mode == 1 ? R.string.playlist : R.string.tracks);

		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);

		listView = (ListView)findViewById(R.id.list);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		trackAdapter = new TracksListAdapter();
		listView.setAdapter(trackAdapter);

		playButton = (ImageButton)findViewById(R.id.play);
		playButton.setOnClickListener(this);

		mScroller = new Scroller(this, (HorizontalScrollView)findViewById(R.id.scroller), (TextView)findViewById(R.id.status));

		mBroadcast = new SongsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MP3PlayerService.ACTION_PLAYER);
		filter.addAction(MP3PlayerApp.ACTION_DOWNLOAD);
		// Only the artist-songs instance follows artist switches; the playlist instance ignores
		// ACTION_TAB.
		if (mode == 0) filter.addAction(ACTION_TAB);
		registerReceiver(mBroadcast, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The playlist is reread because other tabs may have changed it; the songs list only
		// redraws, so its add or remove icons and percentages are fresh.
		if (mode == 1) {
			loadPlaylist();
		} else {
			trackAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mBroadcast);
		mScroller.stop("");
		// Cancelling keeps onPostExecute from running, so nothing touches the views of a destroyed
		// activity.
		if (mTask != null) mTask.cancel(true);
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_ITEM_CLOSE, Menu.NONE, R.string.close)
			.setIcon(R.drawable.ic_menu_close);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_CLOSE) {
			MP3PlayerApp.close(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MP3Track track = (MP3Track)parent.getItemAtPosition(position);
		// Null when the position is outside the list, as getItem returns.
		if (track == null) return;

		selected = position;
		trackAdapter.notifyDataSetChanged();

		owner = true;
		nowPlaying = track.getTitle();
		// The status shows the starting text until the service's started broadcast arrives and
		// turns playing on.
		mScroller.stop(getString(R.string.starting));
		Intent intent = command(MP3PlayerService.ACTION_PLAY);
		intent.putExtra("url", track.getPath());
		intent.putExtra("title", nowPlaying);
		startService(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MP3Track track = (MP3Track)parent.getItemAtPosition(position);
		if (track == null) return false;

		// downloadList is keyed by url, so a long tap on a track still downloading only shows a
		// notice; returning true keeps a click from following.
		if (MP3PlayerApp.downloadList.containsKey(track.getPath())) {
			Utils.toastCenter(this, getString(R.string.download_wait));
		} else {
			new MP3Downloader(this, new DownloadItem(track.getPath())).execute();
		}
		return true;
	}

	public void onClick(View v) {
		if (v == playButton) {
			// Pause is shown at once without waiting for a broadcast; with nothing played before,
			// the button does nothing.
			if (playing) {
				startService(command(MP3PlayerService.ACTION_PAUSE));
				showPlaying(false, getString(R.string.paused));
			} else if (nowPlaying.length() > 0) {
				startService(command(MP3PlayerService.ACTION_RESUME));
				showPlaying(true, nowPlaying);
			}
		} else {
			/* Row button: add to or remove from the playlist */
			toggle(tracks.get((Integer)v.getTag()));
		}
	}

	private Intent command(String action) {
		Intent intent = new Intent(this, MP3PlayerService.class);
		intent.setAction(action);
		return intent;
	}

	private void showPlaying(boolean yes, String text) {
		// Keeps the flag, the button icon and the status in step: the text scrolls while playing
		// and stands still otherwise.
		playing = yes;
		playButton.setImageResource(yes ? R.drawable.pause_button : R.drawable.play_button);
		if (yes) {
			mScroller.start(text);
		} else {
			mScroller.stop(text);
		}
	}

	private void toggle(MP3Track track) {
		MP3Playlist item = new MP3Playlist();
		// Membership is by url: an existing row for that url is looked up and deleted, else a new
		// row copied from the track is inserted.
		if (MP3Playlist.countByPath(track.getPath()) > 0) {
			if (item.getByPath(track.getPath())) item.delete(item.getId());
			Utils.toast(this, getString(R.string.playlist_removed));
		} else {
			item.copy(track);
			item.insert();
			Utils.toast(this, getString(R.string.playlist_added));
		}
		// A removal in mode 1 drops a row, so the list is reread; in mode 0 only the row icons
		// change.
		if (mode == 1) {
			loadPlaylist();
		} else {
			trackAdapter.notifyDataSetChanged();
		}
	}

	private void loadPlaylist() {
		tracks.clear();
		// Rows come back ordered by key, and each track's id becomes its playlist row id.
		Cursor cursor = new MP3Playlist().load();
		while (cursor.moveToNext()) {
			MP3Playlist item = new MP3Playlist();
			item.copy(cursor);
			MP3Track track = new MP3Track();
			track.setId(item.getId());
			track.setArtist(item.getArtist());
			track.setTrack(item.getTrack());
			track.setTitle(item.getTitle());
			track.setPath(item.getPath());
			tracks.add(track);
		}
		cursor.close();
		trackAdapter.notifyDataSetChanged();
	}

	private void show(List<MP3Track> items) {
		tracks.clear();
		// The items are copied, so later changes to tracks leave the cached list in alltracks
		// alone.
		tracks.addAll(items);
		trackAdapter.notifyDataSetChanged();
		// Scrolls to the selected row only when it exists, e.g. selected 5 with three tracks
		// scrolls nowhere.
		if (selected >= 0 && selected < tracks.size()) {
			listView.setSelection(selected);
		}
	}

	private void load(long id) {
		artistId = id;
		List<MP3Track> cached = MP3PlayerApp.alltracks.get(id);
		// A cached artist is shown at once without a network call.
		if (cached != null) {
			show(cached);
			return;
		}
		// The list is emptied so the previous artist's songs don't stay on screen while this one
		// loads.
		if (mTask != null) mTask.cancel(true);
		tracks.clear();
		trackAdapter.notifyDataSetChanged();
		mTask = new TracksLoader(MP3PlayerApp.getCurrentGenre(this), id);
		mTask.execute();
	}

	/* Reads the artist's playlist.xspf from the genre's archive */
	private class TracksLoader extends AsyncTask<Void, String, Boolean> {

		private MP3Genre mGenre;
		private long mId;
		private List<MP3Track> items = new ArrayList<MP3Track>();

		public TracksLoader(MP3Genre genre, long id) {
			mGenre = genre;
			mId = id;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// No current genre, because the genres are not loaded or the saved index is out of
			// range, fails the load.
			if (mGenre == null) return false;
			String url = mGenre.archive + "/" + mId + "/playlist.xspf";
			byte[] buffer = Utils.getUrl(url);
			if (buffer == null) return false;
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(buffer));
				NodeList nodes = doc.getElementsByTagName("track");
				for (int i = 0; i < nodes.getLength(); i++) {
					MP3Track track = new MP3Track();
					if (track.copyXML(nodes.item(i), url)) {
						// Only tracks copyXML accepts are kept; ids count from 0 and track numbers
						// from 1 in accepted order, so a skipped element leaves no gap.
						track.setId(items.size());
						track.setTrack(items.size() + 1);
						track.setArtist(mId);
						items.add(track);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "doInBackground: " + e);
				return false;
			}
			// A playlist with no usable tracks still succeeds and caches an empty list.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.INVISIBLE);
			mTask = null;
			if (result == null || !result.booleanValue()) {
				Utils.toast(MP3Songs.this, getString(R.string.error_archive));
				return;
			}
			// Cached under its own id even when the user has moved to another artist, and shown
			// only if that artist is still the one asked for.
			MP3PlayerApp.alltracks.put(mId, items);
			if (mId == artistId) show(items);
		}
	}

	/* The artist to show, the player's state and the downloads' progress */
	private class SongsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_TAB.equals(action)) {
				// The track extra defaults to 0, so the first row is highlighted when none is
				// given.
				selected = intent.getIntExtra("track", 0);
				String name = intent.getStringExtra("name");
				// Dashes in the name become spaces, e.g. "Blue-Sky" shows as "Blue Sky".
				titleText.setText(name == null ? "" : name.replace("-", " "));
				load(intent.getLongExtra("id", 0));
			} else if (MP3PlayerApp.ACTION_DOWNLOAD.equals(action)) {
				trackAdapter.notifyDataSetChanged();
			} else if (MP3PlayerService.ACTION_PLAYER.equals(action)) {
				String state = intent.getStringExtra("state");
				if (MP3PlayerService.STATE_STARTED.equals(state)) {
					// The title comes from the broadcast, so every instance shows the track and
					// can resume it, not only the one that started it.
					nowPlaying = intent.getStringExtra("title");
					showPlaying(true, nowPlaying);
				} else if (MP3PlayerService.STATE_ERROR.equals(state)) {
					showPlaying(false, getString(R.string.stopped));
					// Only a screen that started playback shows the error toast, so two open lists
					// don't both show it.
					if (owner) Utils.toastCenter(MP3Songs.this, getString(R.string.error_playback));
				} else {
					showPlaying(false, getString(R.string.stopped));
				}
			}
		}
	}

	public class TracksListAdapter extends BaseAdapter {

		public int getCount() {
			return tracks.size();
		}

		public Object getItem(int position) {
			return position < 0 || position >= tracks.size() ? null : tracks.get(position);
		}

		public long getItemId(int position) {
			MP3Track item = (MP3Track)getItem(position);
			return item == null ? -1 : item.getId();
		}

		public View getView(int position, View convertView, ViewGroup p) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.tracks_list, null);
			}

			FrameLayout lyContainer = (FrameLayout) view.findViewById(R.id.container);
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			TextView tvInfo = (TextView) view.findViewById(R.id.info);
			ImageButton btAdd = (ImageButton) view.findViewById(R.id.add);

			MP3Track item = tracks.get(position);
			tvTitle.setText(String.format("%d", position + 1) + ". " + item.getTitle().toUpperCase());

			DownloadItem download = MP3PlayerApp.downloadList.get(item.getPath());
			// Blank with no download; otherwise a whole percent, e.g. 512000 of 2048000 bytes
			// shows 25%, and 0% while the size is unknown (-1) or 0.
			tvInfo.setText(download == null ? "" :
				download.size > 0 ? String.format("%d%%", download.read * 100 / download.size) : "0%");

			// Every playlist row is listed, so mode 1 skips the per-row database count.
			boolean listed = mode == 1 || MP3Playlist.countByPath(item.getPath()) > 0;
			btAdd.setImageResource(listed ? R.drawable.remove : R.drawable.add);
			// Tag and listener are set on every bind because row views are recycled; onClick reads
			// the tag as the index into tracks.
			btAdd.setTag(position);
			btAdd.setOnClickListener(MP3Songs.this);

			if (position != selected) {
				tvTitle.setTextColor(Color.WHITE);
				lyContainer.setBackgroundResource(R.drawable.bar_normal);
			} else {
				tvTitle.setTextColor(Color.BLACK);
				lyContainer.setBackgroundResource(R.drawable.bar_active);
			}

			return view;
		}
	}

}
