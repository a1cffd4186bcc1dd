/*
 * Drives the app from the tests. startCatalog runs a CatalogServer on a free loopback port, points
 * MP3PlayerApp.catalogUrl at its /genres path and makes paused AsyncTasks run their background
 * step at once on the calling thread. The static catalog field is shared across the test classes:
 * startCatalog sets it and stopCatalog clears it. launch expects the catalogue to be running; with
 * it stopped, StartTest shows the loader's connection error. launch and follow build each activity
 * in turn, and child, tab, tap, search and row then reach into the tab groups and lists, idling
 * the main looper so posted results are visible.
 */
package com.dortanex.wkla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortanex.wkla.activities.MP3Artists;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.dortanex.wkla.activities.MP3Search;
import com.dortanex.wkla.activities.MP3Songs;

import catalogserver.CatalogServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/* Plays the phone for the tests and the start class: the catalogue on loopback, the launcher, the loopers */
public class AppDriver {

	public static CatalogServer catalog;

	public static void startCatalog() throws Exception {
		// Port 0 lets the server pick a free port, so runs don't collide, and port() reads back
		// the one it got.
		catalog = CatalogServer.start(0);
		MP3PlayerApp.catalogUrl = "http://localhost:" + catalog.port() + "/genres";
		// Each AsyncTask's background step now runs at once on the caller, but its results are
		// still posted to the main looper, so actions are followed by idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void stopCatalog() {
		// The null check lets stopCatalog run twice, as BrowseTest does when it stops the
		// catalogue mid-test and tearDown stops it again.
		if (catalog != null) catalog.stop();
		catalog = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs the tasks queued on the paused main looper, including any those tasks post while it
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Starts the manifest's launcher and follows the activities it starts; the last one reached */
	public static Activity launch() throws Exception {
		return follow(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/**
	 * Fully sets up the activity the intent names and idles. It then takes the next activity
	 * started from the app's queue and repeats, returning the last activity built once none is
	 * started. For example, when the catalogue is down the chain ends at MP3Loader, as StartTest
	 * checks.
	 */
	public static Activity follow(Intent intent) throws Exception {
		Activity last = null;
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			last = controller.get();
			// getNextStartedActivity removes the intent from the queue, so each start is followed
			// only once.
			intent = shadowOf(app()).getNextStartedActivity();
		}
		return last;
	}

	public static MP3Main main() throws Exception {
		// The cast fails if the chain stops elsewhere, such as at the loader when the catalogue
		// cannot be reached.
		return (MP3Main) launch();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(ActivityGroup group, String tag) {
		idle();
		return (T) group.getLocalActivityManager().getActivity(tag);
	}

	public static <T extends Activity> T tab(ActivityGroup group, String tag) {
		((TabActivity) group).getTabHost().setCurrentTabByTag(tag);
		return child(group, tag);
	}

	public static void tap(ListView list, int position) {
		// Builds a fresh row view for the position, because performItemClick needs a view and the
		// list may not have laid that row out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/* Taps an artist of the Artists tab; the Songs tab that opens */
	public static MP3Songs openArtist(MP3Main main, int position) {
		MP3MainArtists artistsTab = child(main, MP3Main.ID_ARTISTS);
		MP3Artists artists = child(artistsTab, MP3MainArtists.ID_ARTISTS);
		// The Songs child only exists after the tap has switched the inner tab host and tap has
		// idled.
		tap((ListView) artists.findViewById(R.id.list), position);
		return child(artistsTab, MP3MainArtists.ID_SONGS);
	}

	/* Searches songs or artists in the Search tab; its result list */
	public static ListView search(MP3Search search, boolean songs, String phrase) {
		((RadioButton) search.findViewById(songs ? R.id.songsRadio : R.id.artistsRadio)).setChecked(true);
		((EditText) search.findViewById(R.id.phrase)).setText(phrase);
		// The radio and the phrase are set before the click because the start button reads them;
		// results reach the list only after idle.
		search.findViewById(R.id.start).performClick();
		idle();
		return search.findViewById(R.id.list);
	}

	/**
	 * Reads the title of a freshly built row view, so it works for rows the list has not laid out.
	 */
	public static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.title)).getText().toString();
	}
}
