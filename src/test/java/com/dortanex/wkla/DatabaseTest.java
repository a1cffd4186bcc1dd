/*
 * Exercises the database classes' lookups without the catalogue server. Each test inserts rows
 * through the model objects, reads them back through each query, and then deletes them. count
 * closes each cursor it measures, so none is left open.
 */
package com.dortanex.wkla;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.dortanex.wkla.database.MP3Artist;
import com.dortanex.wkla.database.MP3Playlist;
import com.dortanex.wkla.database.MP3Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The queries of the database classes, on the tables that MP3PlayerApp makes from res/raw/sql */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Reads the row count and then closes the cursor, so a query can be passed straight in.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void artistsAreFoundByNumberNameAndLoadedByName() {
		for (String name : new String[] { "Zed-Band", "Alpha-Band" }) {
			MP3Artist artist = new MP3Artist();
			// The artist number is the name's length: Zed-Band is 8 and Alpha-Band is 10, so
			// getByArtist(10) finds Alpha-Band.
			artist.setArtist(name.length());
			artist.setName(name);
			artist.insert();
			// insert sets the id to the new row's positive id.
			assertTrue(artist.getId() > 0);
		}
		MP3Artist found = new MP3Artist();
		assertTrue(found.getByArtist(10));
		assertEquals("Alpha-Band", found.getName());
		// An unknown artist number returns false.
		assertFalse(found.getByArtist(99));

		Cursor all = found.load();
		all.moveToFirst();
		// Column 2 holds the name. Alpha-Band comes first even though it was inserted second, so
		// load orders by name.
		assertEquals("Alpha-Band", all.getString(2));
		all.close();
		// search matches "zed" against Zed-Band despite the different case.
		assertEquals(1, count(found.search("zed")));
		assertTrue(found.delete(found.getId()));
		// One of the two artists remains after the delete.
		assertEquals(1, count(found.load()));
	}

	@Test
	public void tracksAreFoundByIdTrackArtistAndTitle() {
		MP3Track track = new MP3Track();
		track.setTrack(7);
		track.setArtist(1001);
		track.setTitle("Night Drive");
		track.setGenre(2);
		track.insert();

		MP3Track found = new MP3Track();
		assertTrue(found.getByID(track.getId()));
		assertEquals(7, found.getTrack());
		assertEquals(1001, found.getArtist());
		assertEquals("Night Drive", found.getTitle());
		assertEquals(2, found.getGenre());
		assertEquals(1, count(found.loadByTrack(7)));
		assertEquals(1, count(found.loadByArtist(1001)));
		assertEquals(0, count(found.loadByArtist(1002)));
		assertEquals(1, count(found.search("drive")));
		assertTrue(found.delete(track.getId()));
		// After the delete, getByID returns false.
		assertFalse(found.getByID(track.getId()));
	}

	@Test
	public void playlistRowsAreFoundByPathTitleArtistAndSong() {
		MP3Track track = new MP3Track();
		track.setTrack(2);
		track.setArtist(1001);
		track.setTitle("Night Drive");
		track.setPath("http://localhost/archive/rock/1001/imagen002.mp3");
		MP3Playlist item = new MP3Playlist();
		// copy takes the track's number, artist, title and path into the playlist row.
		item.copy(track);
		item.insert();

		// countByPath is static and counts the rows with exactly that path.
		assertEquals(1, MP3Playlist.countByPath(track.getPath()));
		assertEquals(0, MP3Playlist.countByPath("elsewhere"));
		MP3Playlist found = new MP3Playlist();
		assertTrue(found.getByPath(track.getPath()));
		assertEquals(item.getId(), found.getId());
		assertEquals(2, found.getTrack());
		assertTrue(found.getByTitle("Night Drive"));
		assertTrue(found.getByID(item.getId()));
		assertEquals(1, count(found.loadByArtist(1001)));
		assertEquals(1, count(found.loadBySong(2)));
		assertEquals(1, count(found.search("night")));
		assertEquals(1, count(found.load()));
		assertTrue(found.delete(found.getId()));
		assertEquals(0, MP3Playlist.countByPath(track.getPath()));
	}
}
