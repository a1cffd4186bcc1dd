/*
 * Tests playback from the first artist's Songs tab. Tapping a song makes the app start
 * MP3PlayerService with an intent. deliver creates the service once, hands it each started intent
 * with a rising start id, and idles so the status text and toasts update. playable registers a
 * stream or file with ShadowMediaPlayer, giving a duration of 180000 ms and no preparation delay,
 * so that preparing it succeeds.
 */
package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanex.stream.MP3Player;
import com.dortanex.stream.MP3PlayerCallback;
import com.dortanex.wkla.activities.MP3Ad;
import com.dortanex.wkla.activities.MP3Artists;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.dortanex.wkla.activities.MP3Search;
import com.dortanex.wkla.activities.MP3Songs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private MP3Main main;
	private MP3Songs songs;
	/**
	 * Null until the first deliver creates the service; later commands reuse the same controller.
	 */
	private ServiceController<MP3PlayerService> service = null;
	/**
	 * Start ids count up from 1, so each command gets its own id.
	 */
	private int commands = 0;

	@Before
	public void setUp() throws Exception {
		startCatalog();
		main = main();
		songs = openArtist(main, 0);
	}

	@After
	public void tearDown() {
		stopCatalog();
	}

	/* The host's part: runs the service on the command the app started */
	private Intent deliver() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (service == null) service = Robolectric.buildService(MP3PlayerService.class, intent).create();
		// startCommand runs the service on the intent, and idle then lets the player's posted
		// callbacks update the screen.
		service.withIntent(intent).startCommand(0, ++commands);
		idle();
		return intent;
	}

	private String firstSong() {
		// The first cached track of artist 1001, which is row 0 of the Songs list.
		return MP3PlayerApp.alltracks.get(1001L).get(0).getPath();
	}

	private void playable(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	private String status() {
		return ((TextView) songs.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void tappingASongPlaysItThroughTheService() {
		playable(firstSong());
		tap((ListView) songs.findViewById(R.id.list), 0);

		Intent play = deliver();
		assertEquals(MP3PlayerService.ACTION_PLAY, play.getAction());
		// The service receives the track's address in the "url" extra.
		assertEquals(firstSong(), play.getStringExtra("url"));
		assertEquals("Highway Fire", status());

		playable(MP3PlayerApp.alltracks.get(1001L).get(1).getPath());
		// Tapping another song while one plays switches the status to the new title.
		tap((ListView) songs.findViewById(R.id.list), 1);
		deliver();
		assertEquals("Night Drive", status());
	}

	@Test
	public void aPlayerGivenAnotherStreamPlaysThatStream() {
		String second = MP3PlayerApp.alltracks.get(1001L).get(1).getPath();
		playable(firstSong());
		// The second source gets a different duration, 90000 ms, so the reported duration shows
		// which stream started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(90000, 0));
		long[] started = { 0 };
		// A bare player whose callback records the duration it reports on start.
		MP3Player player = new MP3Player(new MP3PlayerCallback() {
			public void playerStarted(long duration) { started[0] = duration; }
			public void playerStopped(int minutes) { }
			public void playerComplete() { }
			public void playerException(Throwable t) { }
		});

		player.playAsync(firstSong());
		idle();
		assertEquals(180000, started[0]);
		// Giving the same player a new stream reports the new duration, so it did not keep the
		// first.
		player.playAsync(second);
		idle();
		assertEquals(90000, started[0]);
	}

	@Test
	public void playButtonPausesAndResumes() {
		playable(firstSong());
		tap((ListView) songs.findViewById(R.id.list), 0);
		deliver();

		// While a song plays, the play button sends pause; pressing it again sends resume and
		// brings the title back.
		songs.findViewById(R.id.play).performClick();
		assertEquals(MP3PlayerService.ACTION_PAUSE, deliver().getAction());
		assertEquals(app().getString(R.string.paused), status());

		songs.findViewById(R.id.play).performClick();
		assertEquals(MP3PlayerService.ACTION_RESUME, deliver().getAction());
		assertEquals("Highway Fire", status());
	}

	@Test
	public void searchStopsPlaybackBeforeOpeningTheSongsArtist() {
		playable(firstSong());
		tap((ListView) songs.findViewById(R.id.list), 0);
		deliver();

		// Searching "night" and tapping the first hit sends stop before the Songs tab opens on
		// that artist.
		tap(search((MP3Search) tab(main, MP3Main.ID_SEARCH), true, "night"), 0);

		assertEquals(MP3PlayerService.ACTION_STOP, deliver().getAction());
		assertEquals(app().getString(R.string.stopped), status());
	}

	@Test
	public void aDownloadedSongPlaysFromItsFile() throws IOException {
		// Writes a few bytes at the path the song would download to, and registers only that file
		// as playable, so the title appears when playback goes through the file.
		File file = MP3PlayerApp.downloadPath(app(), firstSong());
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		playable(file.getAbsolutePath());
		tap((ListView) songs.findViewById(R.id.list), 0);

		deliver();
		assertEquals("Highway Fire", status());
	}

	@Test
	public void aRejectedStreamShowsThePlaybackError() {
		// Setting this source throws, and the app shows its playback error toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(firstSong()), new IOException("refused"));
		tap((ListView) songs.findViewById(R.id.list), 0);

		deliver();
		assertEquals(app().getString(R.string.error_playback), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeStopsTheServiceAndTheApp() {
		MP3Artists artists = child(child(main, MP3Main.ID_ARTISTS), MP3MainArtists.ID_ARTISTS);
		// Menu.FIRST + 1 stops the service and finishes main.
		shadowOf(artists).clickMenuItem(Menu.FIRST + 1);
		assertEquals(MP3PlayerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());

		String home = "http://localhost:" + catalog.port() + "/";
		// MP3Ad loads the address given in its "url" extra, and its item 320 closes it the same
		// way.
		ActivityController<MP3Ad> ad = Robolectric.buildActivity(MP3Ad.class, new Intent().putExtra("url", home)).setup();
		assertEquals(home, shadowOf((WebView) ad.get().findViewById(R.id.web)).getLastLoadedUrl());
		shadowOf(ad.get()).clickMenuItem(320);
		assertEquals(MP3PlayerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ad.get().isFinishing());
	}
}
