package com.dortanex.wkla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/*
 * The host's part, as a phone does it: Robolectric's own TabHost shadow only records a tab's intent
 * and starts nothing. These shadows give back Android's real TabHost, TabActivity and ActivityGroup,
 * and let each tab's LocalActivityManager start its activity (with its parent) through Robolectric,
 * resuming the shown tab and pausing the one it replaces.
 */
public class TabHostShadows {

	/**
	 * Shadows with no methods of their own leave the real Android code to run in place of
	 * Robolectric's.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class HostedActivities {

		@RealObject
		private LocalActivityManager real;

		/**
		 * One controller per tab id, so returning to a tab resumes the instance it left.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current = null;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> next = started.get(id);
			// Showing the tab already shown does nothing more.
			if (next == current && next != null) return next.get().getWindow();
			// The shown tab is paused before the next one resumes.
			if (current != null) current.pause();
			if (next == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				next = Robolectric.buildActivity(type, intent);
				// The parent is set before create, so the tab's onCreate can already reach its
				// group.
				shadowOf(next.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				// Created and started once; the resume below runs on every switch.
				next.create().start().postCreate(null);
				started.put(id, next);
			}
			next.resume();
			current = next;
			return next.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			// Null for a tab whose activity was never started.
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
