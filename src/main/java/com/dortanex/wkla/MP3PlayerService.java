/*
 * Owns a single MP3Player, created in onCreate with the service as its callback, and handles each
 * command in onStartCommand. Every player event becomes an ACTION_PLAYER broadcast carrying a
 * state and the title of the last play command, which MP3Songs listens for.
 */
package com.dortanex.wkla;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dortanex.stream.MP3Player;
import com.dortanex.stream.MP3PlayerCallback;

import java.io.File;

/* Plays one stream at a time on the commands of startService, and broadcasts what the player does */
public class MP3PlayerService extends Service implements MP3PlayerCallback {

	public static final String TAG = "MP3PlayerService";

	public static final String ACTION_PLAY   = "com.rock.mp3player.action.play";
	public static final String ACTION_PAUSE  = "com.rock.mp3player.action.pause";
	public static final String ACTION_RESUME = "com.rock.mp3player.action.resume";
	public static final String ACTION_STOP   = "com.rock.mp3player.action.stop";

	public static final String ACTION_PLAYER = "com.rock.mp3player.intent.player";
	public static final String STATE_STARTED  = "started";
	public static final String STATE_STOPPED  = "stopped";
	public static final String STATE_COMPLETE = "complete";
	public static final String STATE_ERROR    = "error";

	private MP3Player player = null;
	private String title = "";

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MP3Player(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent and any unknown action change nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			String url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			File file = MP3PlayerApp.downloadPath(this, url);
			// The current stream is stopped first so only one plays; a downloaded copy at
			// downloadPath is preferred over the url.
			player.stop();
			player.playAsync(file.exists() ? file.getAbsolutePath() : url);
		} else if (ACTION_PAUSE.equals(action)) {
			player.pause();
		} else if (ACTION_RESUME.equals(action)) {
			player.resume();
		} else if (ACTION_STOP.equals(action)) {
			player.stop();
			// The stopped state is broadcast here directly rather than waiting for the player.
			playerStopped(intent.getIntExtra("minutes", 0));
		}
		// The system will not recreate the service after killing it; the next startService call
		// starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started through startService; binding is not offered.
		return null;
	}

	@Override
	public void onDestroy() {
		player.stop();
		super.onDestroy();
	}

	private void broadcast(String state) {
		Intent intent = new Intent(ACTION_PLAYER);
		intent.putExtra("state", state);
		intent.putExtra("title", title);
		sendBroadcast(intent);
	}

	public void playerStarted(long duration) {
		broadcast(STATE_STARTED);
	}

	public void playerStopped(int minutes) {
		broadcast(STATE_STOPPED);
	}

	public void playerComplete() {
		broadcast(STATE_COMPLETE);
	}

	public void playerException(Throwable t) {
		broadcast(STATE_ERROR);
	}
}
