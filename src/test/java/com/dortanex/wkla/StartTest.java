/*
 * Tests the launch chain. With the catalogue running, launch ends at MP3Main showing the Rock
 * genre's first 100 artists. With the catalogue stopped, the chain ends at MP3Loader, which shows
 * the connection error dialog.
 */
package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanex.wkla.activities.MP3Artists;
import com.dortanex.wkla.activities.MP3Loader;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		startCatalog();
	}

	@After
	public void tearDown() {
		stopCatalog();
	}

	@Test
	public void launcherReachesMainWithTheGenresArtists() throws Exception {
		MP3Main main = main();
		MP3MainArtists artistsTab = child(main, MP3Main.ID_ARTISTS);
		MP3Artists artists = child(artistsTab, MP3MainArtists.ID_ARTISTS);

		// With no genre chosen, the first genre, Rock, is shown, so the title reads Artists -
		// Rock.
		assertEquals("Artists - Rock", ((TextView) artists.findViewById(R.id.title)).getText().toString());
		ListView list = artists.findViewById(R.id.list);
		assertEquals(100, list.getAdapter().getCount());
		assertEquals("1. THE BLACK STONES", row(list, 0));
	}

	@Test
	public void unreachableCatalogShowsTheLoadersError() throws Exception {
		// catalogUrl still points at the closed port, so the loader's request fails.
		stopCatalog();
		Activity last = launch();

		assertTrue(last instanceof MP3Loader);
		assertEquals(app().getString(R.string.error_connection),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
