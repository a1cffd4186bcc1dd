/*
 * Stores playlist entries, each an artist id, a track id, a title and a file path, in the playlist
 * table through MP3PlayerApp.db. An entry is filled from an MP3Track, from a cursor row or by a
 * getBy lookup, and getValues gives the column map for writing it back. Each lookup copies the
 * first matching row into this object and closes its cursor. loadByArtist, loadBySong and search
 * instead return open cursors for the caller to close, and countByPath is static and needs no
 * instance.
 */
package com.dortanex.wkla.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dortanex.wkla.MP3PlayerApp;

public class MP3Playlist extends DatabaseObject
{

	/**
	 * These are positions in columns, so copy(Cursor) relies on a cursor with exactly this column
	 * order.
	 */
	private static final int INDEX_ID = 0;
	private static final int INDEX_ARTIST = 1;
	private static final int INDEX_TRACK = 2;
	private static final int INDEX_TITLE = 3;
	private static final int INDEX_PATH = 4;

	private static final String TAG = "Playlist";

	public static final String DB_TABLE = "playlist";
 
	public static final String KEY_ID = "_id";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TRACK = "track";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PATH = "path";

    static String[] columns = { KEY_ID, KEY_ARTIST, KEY_TRACK, KEY_TITLE, KEY_PATH };   

	public long id = 0;
	public long artist = 0;
	public long track = 0;
	public String title = "";
	public String path = "";

	public MP3Playlist() {
		super(DB_TABLE, KEY_ID, columns, 0);
	}
	public long getId() { return this.id; }
	public long getArtist() { return this.artist; }
	public long getTrack() { return this.track; }
	public String getTitle() { return this.title; }
	public String getPath() { return this.path; }
	public void setId(long id) { this.id = id; }
	public void setArtist(long artist) { this.artist = artist; }
	public void setTrack(long track) { this.track = track; }
	public void setTitle(String name) { this.title = name; }
	public void setPath(String path) { this.path = path; }

	/**
	 * Takes artist, track, title and path from the track but leaves id as it is.
	 */
	public void copy(MP3Track t) {
		this.setArtist(t.getArtist());
		this.setTrack(t.getTrack());
		this.setTitle(t.getTitle());
		this.setPath(t.getPath());
	}

	/**
	 * On a read error it returns false, with the fields before the failing column already
	 * replaced.
	 */
	public boolean copy(Cursor mCursor)
	{
		boolean ok = true;

        try {
    		this.id = mCursor.getLong(INDEX_ID);
    		this.artist = mCursor.getLong(INDEX_ARTIST);
    		this.track = mCursor.getLong(INDEX_TRACK);
    		this.title = mCursor.getString(INDEX_TITLE);
    		this.path = mCursor.getString(INDEX_PATH);
        }
        catch (Exception e) {
        	ok = false;
        }
		return ok;
	}

	protected ContentValues getValues()
	{
	    ContentValues values = new ContentValues();

		values.put(KEY_ARTIST, artist);
		values.put(KEY_TRACK, track);
	    values.put(KEY_TITLE, title);
	    values.put(KEY_PATH, path);

	    return values;
	}
	
	public boolean getByID(long id)
	{
		Cursor mCursor = null;
    	try
    	{
    		// The numeric id is concatenated into the selection. It returns false when no row has
    		// that id, and true once a row is found even if copy fails.
    		mCursor = MP3PlayerApp.db.query(true, DATABASE_TABLE, columns, KEY_ID+"="+id, null, null, null, null, null);

    		if ( mCursor == null || mCursor.getCount() == 0 ) return false;

    		mCursor.moveToFirst();
    		copy(mCursor);

            mCursor.close();
    	}
    	catch (Exception e)
    	{
    		Log.i(TAG, "Exception: " + e.toString());
    		return false;
    	}
        finally
        {
        	if ( mCursor != null) mCursor.close();
        }
    	return true;
	}

	public boolean getByTitle(String title)
	{
		Cursor mCursor = null;
    	try
    	{
    		// The title is matched exactly through a bound argument, so quotes in it need no
    		// escaping; with duplicates, only the first returned row is copied.
    		mCursor = MP3PlayerApp.db.query(true, DATABASE_TABLE, columns, KEY_TITLE + " = ?", new String[] { title }, null, null, null, null);

    		if ( mCursor == null || mCursor.getCount() == 0 ) return false;

    		mCursor.moveToFirst();
    		copy(mCursor);

            mCursor.close();
    	}
    	catch (Exception e)
    	{
    		Log.i(TAG, "Exception: " + e.toString());
    		return false;
    	}
        finally
        {
        	if ( mCursor != null) mCursor.close();
        }
    	return true;
	}

	public boolean getByPath(String path)
	{
		Cursor mCursor = null;
    	try
    	{
    		// Same lookup keyed on path, with the path bound rather than concatenated.
    		mCursor = MP3PlayerApp.db.query(true, DATABASE_TABLE, columns, KEY_PATH + " = ?", new String[] { path }, null, null, null, null);

    		if ( mCursor == null || mCursor.getCount() == 0 ) return false;

    		mCursor.moveToFirst();
    		copy(mCursor);

            mCursor.close();
    	}
    	catch (Exception e)
    	{
    		Log.i(TAG, "Exception: " + e.toString());
    		return false;
    	}
        finally
        {
        	if ( mCursor != null) mCursor.close();
        }
    	return true;
	}

	public Cursor loadByArtist(long artist)
	{
		Log.i(TAG, "Loading table "+DATABASE_TABLE+" on artist = "+artist);
		// Returns unordered rows for one artist id; the cursor stays open for the caller.
		return MP3PlayerApp.db.query(DATABASE_TABLE, columns, KEY_ARTIST+"="+artist, null, null, null, null);
	}

	public Cursor loadBySong(long song)
	{
		Log.i(TAG, "Loading table "+DATABASE_TABLE+" on song = "+song);
		// Matches the track column, so song here is the track id that copy(MP3Track) sets.
		return MP3PlayerApp.db.query(DATABASE_TABLE, columns, KEY_TRACK+"="+song, null, null, null, null);
	}

	public boolean delete(long id)
	{
		return MP3PlayerApp.db.delete(DB_TABLE, KEY_ID+"="+id, null) > 0;
	}

	public Cursor search(String s) {
		return MP3PlayerApp.db.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+KEY_TITLE+" LIKE ? ORDER BY "+KEY_ID+" ASC", new String[] {"%"+s+"%"}); 
	}

	public String toString() {
		// The path is left out of the text.
		return "Playlist [id="+id+", artist="+artist+", song="+track+", name="+title+"]";
	}

	public static int countByPath(String path)
	{
		Cursor mCursor = null;
		int c = 0;
    	try
    	{
    		mCursor = MP3PlayerApp.db.query(true, DB_TABLE, columns, KEY_PATH + " = ?", new String[] { path }, null, null, null, null);
    		// Counts distinct rows with this exact path, for example 2 when two entries share one
    		// file. No match, a null cursor or an exception all give 0.
    		if ( mCursor != null ) c = mCursor.getCount();
    	}
    	catch (Exception e)
    	{
    		Log.i(TAG, "Exception: " + e.toString());
    	}
        finally
        {
        	if ( mCursor != null) mCursor.close();
        }
    	return c;
	}

}
