/*
 * First screen: after a connectivity check it downloads the genre list in a background task,
 * stores it in MP3PlayerApp.mGenres and replaces itself with MP3Main. Any failure, whether
 * offline, HTTP, parsing or an empty list, leaves the loader on screen with an error alert.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;
import com.dortanex.wkla.objects.MP3Genre;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MP3Loader extends Activity {

	public final static String TAG = "MP3Loader";

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		setContentView(R.layout.loader);

		if (!Utils.isOnline(this)) {
			failed();
			return;
		}

		new GenresLoader().execute();
	}

	private void failed() {
		Utils.alert(this,
					getResources().getString(R.string.error),
					getResources().getString(R.string.error_connection));
	}

	private class GenresLoader extends AsyncTask<Void, String, Boolean> {

		private List<MP3Genre> genres = new ArrayList<MP3Genre>();

		@Override
		protected Boolean doInBackground(Void... params) {
			byte[] buffer = Utils.getUrl(MP3PlayerApp.catalogUrl);
			if (buffer == null) return false;
			try {
				// Expects {"result":"success","data":[...]} with title, artists, songs and archive
				// strings in each entry. result is compared case-insensitively, and any missing
				// key throws and fails the whole load.
				JSONObject jo = new JSONObject(new String(buffer, "UTF-8"));
				if (!jo.getString("result").equalsIgnoreCase("success")) return false;
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jao = ja.getJSONObject(i);
					MP3Genre genre = new MP3Genre();
					genre.title   = jao.getString("title");
					genre.artists = jao.getString("artists");
					genre.songs   = jao.getString("songs");
					genre.archive = jao.getString("archive");
					genres.add(genre);
				}
			} catch (Exception e) {
				Log.i(TAG, "doInBackground: " + e);
				return false;
			}
			// A successful answer with no genres still counts as a failure.
			return genres.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result.booleanValue()) {
				failed();
				return;
			}
			// Set on the main thread before MP3Main starts; finish keeps the loader out of the
			// back stack.
			MP3PlayerApp.mGenres = genres;
			startActivity(new Intent(MP3Loader.this, MP3Main.class));
			finish();
		}
	}

}
