package com.dortanex.wkla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanex.wkla.activities.MP3Main;

import catalogserver.CatalogServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/* Plays the phone for the tests and the start class: the catalogue on loopback, the launcher, the loopers */
public class AppDriver {

	public static CatalogServer catalog;

	public static void startCatalog() throws Exception {
		catalog = CatalogServer.start(0);
		MP3PlayerApp.catalogUrl = "http://localhost:" + catalog.port() + "/genres";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void stopCatalog() {
		if (catalog != null) catalog.stop();
		catalog = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Starts the manifest's launcher and follows the activities it starts; the last one reached */
	public static Activity launch() throws Exception {
		return follow(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	public static Activity follow(Intent intent) throws Exception {
		Activity last = null;
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			last = controller.get();
			intent = shadowOf(app()).getNextStartedActivity();
		}
		return last;
	}

	public static MP3Main main() throws Exception {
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
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	public static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.title)).getText().toString();
	}
}
