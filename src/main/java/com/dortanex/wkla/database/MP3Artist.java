/*
 * Maps one row of the artist table to public fields and back. copy(Cursor) and copy(JSONObject)
 * fill the fields, and getValues turns them into ContentValues for writing. getByArtist loads a
 * single row into this object, while load and search return open cursors that the caller must
 * close. All queries go through the shared MP3PlayerApp.db handle.
 */
package com.dortanex.wkla.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dortanex.wkla.MP3PlayerApp;

import org.json.JSONException;
import org.json.JSONObject;

public class MP3Artist extends DatabaseObject
{

	/**
	 * These are positions within columns, and copy(Cursor) reads by them, so reordering columns
	 * without changing these shifts every field.
	 */
	private static final int INDEX_ID = 0;
	private static final int INDEX_ARTIST = 1;
	private static final int INDEX_NAME = 2;
	private static final int INDEX_GENRE = 3;
	private static final int INDEX_RANKING = 4;
	private static final int INDEX_DECADE = 5;

	private static final String TAG = "Artist";

	public static final String DB_TABLE = "artist";
 
	public static final String KEY_ID = "_id";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_NAME = "name";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_RANKING = "ranking";
	public static final String KEY_DECADE = "decade";

    static String[] columns = { KEY_ID, KEY_ARTIST, KEY_NAME, KEY_GENRE, KEY_RANKING, KEY_DECADE };   

	public long artist = 0;
	public String name = "";
	public int genre = 0;
	public int ranking = 0;
	public int decade = 0;

	public MP3Artist() {
		super(DB_TABLE, KEY_ID, columns, 0);	
	}

	public long getArtist() { return this.artist; }
	public String getName() { return this.name; }
	public int getGenre() { return this.genre; }
	public int getRanking() { return this.ranking; }
	public int getDecade() { return this.decade; }
	public void setArtist(long id) { this.artist = id; }
	public void setName(String name) { this.name = name; }
	public void setGenre(int genre) { this.genre = genre; }
	public void setRanking(int ranking) { this.ranking = ranking; }
	public void setDecade(int decade) { this.decade = decade; }

	/**
	 * title (stored as name) and artist are both required. A missing or mistyped key logs and
	 * returns false, but if only artist fails, name has already been replaced because the setters
	 * run in order.
	 */
	public boolean copy(JSONObject t) {
		boolean ok = true;
		try {
			this.setName(t.getString("title"));
			this.setArtist(t.getLong("artist"));
		}
		catch (JSONException e) {
			Log.i(TAG, "copy "+TAG+": "+e);
			ok = false;
		}
		return ok;
	}

	public boolean copy(Cursor mCursor)
	{
		boolean ok = true;

        try {
    		this.id = mCursor.getLong(INDEX_ID);
    		this.artist = mCursor.getLong(INDEX_ARTIST);
    		this.name = mCursor.getString(INDEX_NAME);
    		this.genre = mCursor.getInt(INDEX_GENRE);
    		this.ranking = mCursor.getInt(INDEX_RANKING);
    		this.decade = mCursor.getInt(INDEX_DECADE);
        }
        catch (Exception e) {
        	ok = false;
        }
		return ok;
	}

	/**
	 * _id is left out, so the key column is never written from this map; genre, ranking and decade
	 * go in as they are, 0 by default.
	 */
	protected ContentValues getValues()
	{
	    ContentValues values = new ContentValues();

		values.put(KEY_ARTIST, artist);
	    values.put(KEY_NAME, name);
	    values.put(KEY_GENRE, genre);
	    values.put(KEY_RANKING, ranking);
	    values.put(KEY_DECADE, decade);

	    return values;
	}
	
	public boolean getByArtist(long artist)
	{
		Cursor mCursor = null;
    	try
    	{
    		// Runs a distinct query on the artist column, not _id, with the long concatenated into
    		// the selection. Only the first matching row is copied, and no match returns false
    		// with the fields unchanged.
    		mCursor = MP3PlayerApp.db.query(true, DATABASE_TABLE, columns, KEY_ARTIST+"="+artist, null, null, null, null, null);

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

	public Cursor load()
	{
		Log.i(TAG, "Loading table "+DATABASE_TABLE);
		// Returns every row ordered by name; the caller owns the cursor.
		return MP3PlayerApp.db.query(DATABASE_TABLE, columns, null, null, null, null, KEY_NAME);
	}

	public boolean delete(long id)
	{
		return MP3PlayerApp.db.delete(DB_TABLE, KEY_ID+"="+id, null) > 0;
	}

	public Cursor search(String s) {
		// Binds s between % wildcards, so an empty string matches every non-null name and any % or
		// _ inside s also acts as a wildcard.
		return MP3PlayerApp.db.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+KEY_NAME+" LIKE ? ORDER BY "+KEY_ID+" ASC", new String[] {"%"+s+"%"}); 
	}

	public String toString() {
		return "Artist [id="+id+", artist="+artist+", name="+name+", genre="+genre+", ranking="+ranking+", decade="+decade+"]";
	}

}
