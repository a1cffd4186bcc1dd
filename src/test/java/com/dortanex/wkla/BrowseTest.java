/*
 * Checks browsing against the catalogue server. Each test starts the server, launches to MP3Main
 * and keeps its Artists tab group, then reads lists and toasts. The expected strings and counts
 * come from the server's data, so changing that data breaks them: three genres, 130 Rock artists
 * paged by 100, and four songs for the first artist. Tests that change shared state either restore
 * it, as with MP3PlayerApp.mGenres, or rely on the next startCatalog to reset the AsyncTask
 * executor.
 */
package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortanex.wkla.activities.MP3Artists;
import com.dortanex.wkla.activities.MP3Genres;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.dortanex.wkla.activities.MP3Search;
import com.dortanex.wkla.activities.MP3Songs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private MP3Main main;
	private MP3MainArtists artistsTab;

	@Before
	public void setUp() throws Exception {
		startCatalog();
		main = main();
		artistsTab = child(main, MP3Main.ID_ARTISTS);
	}

	@After
	public void tearDown() {
		stopCatalog();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void choosingAGenreRestartsOnItsArtists() throws Exception {
		// Index 1 is Jazz in the server's genre order.
		MP3Genres genres = tab(main, MP3Main.ID_GENRES);
		ListView list = genres.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Jazz", row(list, 1));

		tap(list, 1);
		// The tap stores the genre index in the prefs and starts a new MP3Main, which is then
		// taken from the started-activity queue.
		assertEquals(1, MP3Prefs.getGenre(genres));
		MP3Main restarted = (MP3Main) follow(shadowOf(app()).getNextStartedActivity());
		MP3Artists artists = child(child(restarted, MP3Main.ID_ARTISTS), MP3MainArtists.ID_ARTISTS);
		// The restarted main reads the stored genre, so its artists title names Jazz.
		assertEquals("Artists - Jazz", text(artists, R.id.title));
		assertEquals("1. MILES BLUE QUARTET", row((ListView) artists.findViewById(R.id.list), 0));
	}

	@Test
	public void artistsPageByHundredAndReload() {
		MP3Artists artists = child(artistsTab, MP3MainArtists.ID_ARTISTS);
		ListView list = artists.findViewById(R.id.list);
		assertEquals(100, list.getAdapter().getCount());

		// Selecting the last of the 100 rows makes the list load the next page, and the 30 rows
		// left bring the total to 130. Numbering carries on from 101.
		list.setSelection(99);
		idle();
		assertEquals(130, list.getAdapter().getCount());
		assertEquals("101. THE NEON ROCKETS", row(list, 100));

		list.setSelection(0);
		// Menu.FIRST reloads, which drops the extra page and leaves the first 100 rows.
		shadowOf(artists).clickMenuItem(Menu.FIRST);
		idle();
		assertEquals(100, list.getAdapter().getCount());
	}

	@Test
	public void artistsLoaderShowsTheServersErrorOrItsOwn() {
		MP3Artists artists = child(artistsTab, MP3MainArtists.ID_ARTISTS);
		// Keeps the genre's artists address so it can be restored; the address contains the genre
		// name, rock.
		String good = MP3PlayerApp.mGenres.get(0).artists;

		// With polka in the address, the server answers with its own error text and the loader
		// shows it as a toast.
		MP3PlayerApp.mGenres.get(0).artists = good.replace("rock", "polka");
		shadowOf(artists).clickMenuItem(Menu.FIRST);
		idle();
		assertEquals("Unknown genre polka", ShadowToast.getTextOfLatestToast());

		MP3PlayerApp.mGenres.get(0).artists = good;
		// With the server stopped, the request fails outright and the app's own error_occurred
		// string is shown instead.
		stopCatalog();
		shadowOf(artists).clickMenuItem(Menu.FIRST);
		idle();
		assertEquals(app().getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAnArtistListsItsSongs() {
		MP3Songs songs = openArtist(main, 0);

		// The tap switches the inner tab host to the Songs tab.
		assertEquals(MP3MainArtists.ID_SONGS, artistsTab.getTabHost().getCurrentTabTag());
		assertEquals("The Black Stones", text(songs, R.id.title));
		ListView list = songs.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("2. NIGHT DRIVE", row(list, 1));
		// Tracks are cached by artist number in alltracks, and artist 1001's song paths lie under
		// /archive/rock/1001/.
		assertTrue(MP3PlayerApp.alltracks.get(1001L).get(1).getPath().endsWith("/archive/rock/1001/imagen002.mp3"));
	}

	@Test
	public void searchFindsArtistsAndSongs() {
		MP3Search search = tab(main, MP3Main.ID_SEARCH);

		search(search, false, "nobody here");
		// The no-match toast names the current genre, Rock.
		assertEquals("No artist found in \"Rock\" genre!", ShadowToast.getTextOfLatestToast());

		ListView list = search(search, false, "silver ravens");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1. THE SILVER RAVENS", row(list, 0));

		// The songs radio searches song titles, and "night" matches Night Drive.
		assertEquals("1. NIGHT DRIVE", row(search(search, true, "night"), 0));
	}

	@Test
	public void searchResultsReachTheirOwnListWhenTheSearchEnds() {
		MP3Search search = tab(main, MP3Main.ID_SEARCH);
		List<Runnable> background = new ArrayList<>();
		// Queues background steps instead of running them, so the test decides when each search's
		// work runs relative to changes in the UI.
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		ListView list = search(search, false, "silver ravens");
		// Runs the artist search's queued work; the list's count must still match its adapter's
		// before idle delivers the results.
		background.remove(0).run();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		idle();

		search(search, true, "night");
		((RadioButton) search.findViewById(R.id.artistsRadio)).setChecked(true);
		background.remove(0).run();
		idle();
		// The artists results still hold the earlier artist search.
		assertEquals("1. THE SILVER RAVENS", row(list, 0));
		((RadioButton) search.findViewById(R.id.songsRadio)).setChecked(true);
		// Switching the radio back shows the songs result, so each radio keeps its own results in
		// the same ListView.
		assertEquals("1. NIGHT DRIVE", row(list, 0));
	}

	@Test
	public void tappingAFoundSongOpensItsArtistAtThatSong() {
		MP3Search search = tab(main, MP3Main.ID_SEARCH);
		search(search, false, "silver ravens");
		tap(search(search, true, "night"), 0);

		// Tapping a found song first sends a stop command to the player service.
		assertEquals(MP3PlayerService.ACTION_STOP, shadowOf(app()).getNextStartedService().getAction());
		assertEquals(MP3Main.ID_ARTISTS, main.getTabHost().getCurrentTabTag());
		MP3Songs songs = child(artistsTab, MP3MainArtists.ID_SONGS);
		assertEquals("The Black Stones", text(songs, R.id.title));
		// The songs list selects the tapped song's position, 1 for Night Drive.
		assertEquals(1, ((ListView) songs.findViewById(R.id.list)).getSelectedItemPosition());

		((RadioButton) search.findViewById(R.id.artistsRadio)).setChecked(true);
		// The earlier artist results survive the song search and the tap.
		assertEquals("1. THE SILVER RAVENS", row((ListView) search.findViewById(R.id.list), 0));
	}
}
