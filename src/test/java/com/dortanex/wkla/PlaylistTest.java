/*
 * Tests the playlist and downloads from the first artist's Songs tab. rowButton clicks the add
 * button of a freshly built row, and longTap calls the list's long-click listener directly; both
 * idle so toasts, rows and files are updated. Downloads are fetched from the catalogue server and
 * written to MP3PlayerApp.downloadPath, while MP3PlayerApp.downloadList holds entries still
 * underway.
 */
package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.dortanex.wkla.activities.MP3Songs;
import com.dortanex.wkla.database.MP3Playlist;
import com.dortanex.wkla.database.MP3Track;
import com.dortanex.wkla.objects.DownloadItem;

import java.io.File;
import java.nio.file.Files;

import catalogserver.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private MP3Main main;
	private MP3Songs songs;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		startCatalog();
		main = main();
		songs = openArtist(main, 0);
		list = songs.findViewById(R.id.list);
	}

	@After
	public void tearDown() {
		stopCatalog();
	}

	private static View rowView(ListView list, int position) {
		// Builds a new view on each call, so a click reaches that row's buttons even when the row
		// is not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void rowButton(ListView list, int position) {
		rowView(list, position).findViewById(R.id.add).performClick();
		idle();
	}

	private void longTap(int position) {
		// The position also serves as the row id passed to the listener.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, position), position, position);
		idle();
	}

	@Test
	public void rowButtonAddsToThePlaylistTabWhichRemoves() {
		String path = MP3PlayerApp.alltracks.get(1001L).get(1).getPath();
		// The same row button adds from the songs list and removes from the playlist list.
		rowButton(list, 1);
		assertEquals(app().getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MP3Playlist.countByPath(path));

		// The Playlist tab is an MP3Songs that lists the rows stored through MP3Playlist.
		MP3Songs playlist = tab(main, MP3Main.ID_PLAYLIST);
		ListView rows = playlist.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("1. NIGHT DRIVE", row(rows, 0));

		// Opening another artist, 1002, in the Artists tab leaves the Playlist tab's title and
		// single row unchanged.
		MP3PlayerApp.switchArtistsTab(songs, MP3MainArtists.ID_SONGS, 1002, "The-Frozen-Machines", 0);
		idle();
		assertEquals(app().getString(R.string.playlist), ((TextView) playlist.findViewById(R.id.title)).getText().toString());
		assertEquals(1, rows.getAdapter().getCount());

		rowButton(rows, 0);
		assertEquals(app().getString(R.string.playlist_removed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, MP3Playlist.countByPath(path));
	}

	@Test
	public void longTapDownloadsTheSongsBytes() throws Exception {
		String path = MP3PlayerApp.alltracks.get(1001L).get(0).getPath();
		longTap(0);

		File file = MP3PlayerApp.downloadPath(app(), path);
		// The saved file matches the server's song.mp3 byte for byte, and the entry is removed
		// from downloadList once the download is done.
		assertArrayEquals(Files.readAllBytes(CatalogServer.DATA.resolve("song.mp3")), Files.readAllBytes(file.toPath()));
		assertFalse(MP3PlayerApp.downloadList.containsKey(path));
	}

	@Test
	public void aDownloadUnderwayShowsItsProgressAndWaits() {
		String path = MP3PlayerApp.alltracks.get(1001L).get(0).getPath();
		DownloadItem item = new DownloadItem(path);
		// 50 bytes read of 200 shows as 25% in the row's info text.
		item.read = 50;
		item.size = 200;
		MP3PlayerApp.downloadList.put(path, item);

		assertEquals("25%", ((TextView) rowView(list, 0).findViewById(R.id.info)).getText().toString());
		longTap(0);
		assertEquals(app().getString(R.string.download_wait), ShadowToast.getTextOfLatestToast());
		// Clears the shared static map so later tests don't find a download underway.
		MP3PlayerApp.downloadList.clear();
	}

	@Test
	public void aMissingSongFailsItsDownload() {
		MP3Track track = MP3PlayerApp.alltracks.get(1001L).get(0);
		// A file name the server lacks makes the download fail, and no file is left at the
		// download path.
		track.setPath(track.getPath().replace("imagen001", "imagen099"));
		longTap(0);

		assertEquals(app().getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertFalse(MP3PlayerApp.downloadPath(app(), track.getPath()).exists());
	}
}
