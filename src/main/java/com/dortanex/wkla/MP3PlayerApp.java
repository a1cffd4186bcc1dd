/*
 * Holds the process-wide state the screens share: the writable database opened in onCreate, the
 * genre list MP3Loader fills, cached track lists per artist id and the downloads in progress keyed
 * by track url. Static helpers send the intents through which screens and MP3PlayerService talk:
 * tab switches, stop commands and download notices. onCreate runs before any activity, so db and
 * app are set by the time screens or DatabaseObject use them.
 */
package com.dortanex.wkla;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.dortanex.wkla.database.MP3Track;
import com.dortanex.wkla.objects.DownloadItem;
import com.dortanex.wkla.objects.MP3Genre;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class MP3PlayerApp extends Application {

	public static final String TAG = "MP3PlayerApp";
	public static final String ACTION_DOWNLOAD = "com.rock.mp3player.intent.download";

	/* The catalogue server's genre list: a setting, this machine unless pointed elsewhere */
	public static String catalogUrl = "http://localhost:8080/genres";

	/* The ad network's unit for full-screen ads: a setting, the network's test unit unless set */
	public static String interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";

	public static SQLiteDatabase db = null;
	public static List<MP3Genre> mGenres = null;
	public static MP3MainArtists artistsTab = null;
	/**
	 * Artist id to that artist's parsed tracks; MP3Songs fills it after a successful load and
	 * reads it before fetching again.
	 */
	public static HashMap<Long, List<MP3Track>> alltracks = new HashMap<>();
	/**
	 * Track url to its progress; MP3Songs reads it to block a second download of the same url and
	 * to show percentages.
	 */
	public static HashMap<String, DownloadItem> downloadList = new HashMap<>();

	private static MP3PlayerApp app = null;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		db = new DatabaseHelper(this).getWritableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context mContext;

		DatabaseHelper(Context context) {
			super(context, "mp3player.db", null, 1);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. The raw script is split on ';'
			// and blank pieces are skipped, so the script may use ';' only as a statement
			// terminator.
			InputStream in = mContext.getResources().openRawResource(R.raw.sql);
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";");
			while (scanner.hasNext()) {
				String sql = scanner.next().trim();
				if (sql.length() > 0) db.execSQL(sql);
			}
			scanner.close();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static MP3Genre getCurrentGenre(Context context) {
		int index = MP3Prefs.getGenre(context);
		// Null until the genres are loaded, or when the saved index is out of range, e.g. index 3
		// with three genres.
		if (mGenres == null || index < 0 || index >= mGenres.size()) return null;
		return mGenres.get(index);
	}

	public static String getAppName() {
		return app.getString(R.string.app_name);
	}

	/* Stops the player and closes the app from any of its screens */
	public static void close(Activity activity) {
		activity.stopService(new Intent(activity, MP3PlayerService.class));
		// Walks up to the outermost activity, e.g. from a tab's activity to its TabActivity host,
		// so the whole tabbed screen is finished rather than one tab.
		Activity top = activity;
		while (top.getParent() != null) top = top.getParent();
		top.finish();
	}

	public static void interstitial(Activity activity) {
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(interstitialUnitId);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				ad.show();
			}
		});
		ad.loadAd(new AdRequest.Builder().build());
	}

	public static void switchArtistsTab(Context context, String tab, long id, String name, int track) {
		Intent intent = new Intent("com.rock.mp3player.intent.artists.switch");
		intent.putExtra("tab", tab);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("track", track);
		context.sendBroadcast(intent);
	}

	public static void switchMainTab(Context context, String tag) {
		Intent intent = new Intent(MP3Main.ACTION_SWITCH);
		intent.putExtra("tab", tag);
		context.sendBroadcast(intent);
	}

	public static void stop(Context context, int minutes) {
		Intent intent = new Intent(context, MP3PlayerService.class);
		intent.setAction(MP3PlayerService.ACTION_STOP);
		intent.putExtra("minutes", minutes);
		context.startService(intent);
	}

	public static File downloadPath(Context context, String url) {
		return new File(context.getFilesDir(), url.replaceAll("[^A-Za-z0-9.]", "_"));
	}

	public static void downloadBroadcast(Context context, String path, boolean refresh) {
		Intent intent = new Intent(ACTION_DOWNLOAD);
		intent.putExtra("path", path);
		intent.putExtra("refresh", refresh);
		context.sendBroadcast(intent);
	}

	/* A track's location from a playlist: absolute as is, else beside the playlist */
	public static String getTrackArchiveUrl(String url, String location) {
		if (location.contains("://")) return location;
		return url.substring(0, url.lastIndexOf('/') + 1) + location;
	}
}
