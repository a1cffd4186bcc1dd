/*
 * Holds a track row with a track id, artist id, title and genre. The row is filled from JSON, a
 * cursor or an XML element, and written back to the track table in MP3PlayerApp.db through
 * getValues. path is a plain field outside the columns array, so the database never stores or
 * returns it; only setPath and copyXML set it. Any title set through setTitle passes through
 * Utils.getUTF.
 */
package com.dortanex.wkla.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MP3Track extends DatabaseObject
{

	/**
	 * Positions start at 1 because KEY_ID comes first in columns.
	 */
	private static final int INDEX_TRACK = 1;
	private static final int INDEX_ARTIST = 2;
	private static final int INDEX_TITLE = 3;
	private static final int INDEX_GENRE = 4;

	private static final String TAG = "Track";

	public static final String DB_TABLE = "track";
 
	public static final String KEY_TRACK = "track";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TITLE = "title";
	public static final String KEY_GENRE = "genre";

    static String[] columns = { KEY_ID, KEY_TRACK, KEY_ARTIST, KEY_TITLE, KEY_GENRE };  

	public long track = 0;
	public long artist = 0;
	public String title = "";
	public int genre = 0;
	public String path = null;

	public MP3Track() {
		super(DB_TABLE, KEY_ID, columns, 0);
	}
	public long getTrack() { return this.track; }
	public long getArtist() { return this.artist; }
	public String getTitle() { return this.title; }
	public int getGenre() { return this.genre; }
	public String getPath() { return this.path; }
	public void setTrack(long track) { this.track = track; }
	public void setArtist(long artist) { this.artist = artist; }
	public void setTitle(String name) { this.title = Utils.getUTF(name); }
	public void setGenre(int genre) { this.genre = genre; }
	public void setPath(String p) { this.path = p; }

	/**
	 * song, artist and title are required, and a missing one ends the copy with false after the
	 * earlier setters have run. genre uses optInt, so a missing genre becomes 0 without failing.
	 */
	public boolean copy(JSONObject t) {
		boolean ok = true;
		try {

			this.setTrack(t.getLong("song"));
			this.setArtist(t.getLong("artist"));
			this.setTitle(t.getString("title"));
			this.setGenre(t.optInt("genre"));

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
    		this.track = mCursor.getLong(INDEX_TRACK);
    		// Title is assigned directly here, so it skips the Utils.getUTF step that setTitle
    		// applies.
    		this.artist = mCursor.getInt(INDEX_ARTIST);
    		this.title = mCursor.getString(INDEX_TITLE);
    		this.genre = mCursor.getInt(INDEX_GENRE);

        }
        catch (Exception e) {
        	ok = false;
        }
		return ok;
	}

	protected ContentValues getValues()
	{
	    ContentValues values = new ContentValues();

		// path is not in this map.
		values.put(KEY_TRACK, track);
		values.put(KEY_ARTIST, artist);
	    values.put(KEY_TITLE, title);
	    values.put(KEY_GENRE, genre);

	    return values;
	}
	
	public boolean getByID(long id)
	{
		Cursor mCursor = null;
    	try
    	{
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


	public Cursor loadByTrack(long track)
	{
		Log.i(TAG, "Loading table "+DATABASE_TABLE+" on track = "+track);
		// Matches the track column, not _id; the caller closes the returned cursor.
		return MP3PlayerApp.db.query(DATABASE_TABLE, columns, KEY_TRACK+"="+track, null, null, null, null);
	}
	public Cursor loadByArtist(long artist)
	{
		Log.i(TAG, "Loading table "+DATABASE_TABLE+" on artist = "+artist);
		return MP3PlayerApp.db.query(DATABASE_TABLE, columns, KEY_ARTIST+"="+artist, null, null, null, null);
	}

	public boolean delete(long id)
	{
		return MP3PlayerApp.db.delete(DB_TABLE, KEY_ID+"="+id, null) > 0;
	}

	public Cursor search(String s) {
		// Searches for s as a title substring, bound between % wildcards, with results in _id
		// order.
		return MP3PlayerApp.db.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+KEY_TITLE+" LIKE ? ORDER BY "+KEY_ID+" ASC", new String[] {"%"+s+"%"}); 
	}

	public String toString() {
		return "Track [id="+id+", track="+track+", name="+title+", artist="+artist+", genre="+genre+", path="+path+"]";
	}

	/**
	 * Reads the direct element children of n. A title child sets the title, a location child
	 * becomes the path resolved against url by MP3PlayerApp.getTrackArchiveUrl, and other elements
	 * are ignored. With title and location present, items reaches 2 and the result is true; with
	 * neither, it returns false and leaves the fields unchanged.
	 */
	public boolean copyXML(Node n, String url) {

	 	String nodeName, content;
	 	Node subNode;
 		boolean ok = true;
 		int items = 0;

		NodeList subNodes = n.getChildNodes();
		int p = subNodes.getLength();
    	for (int s = 0; s < p; s++) {
    		subNode = subNodes.item(s);
    		if ( subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
    			nodeName = subNode.getNodeName();
    			// Content passes Utils.getUTF here, and titles pass it again inside setTitle.
    			content = Utils.getUTF( subNode.getTextContent() );
	 			// A repeated element overwrites the earlier value and is counted again.
	 			if ( nodeName.equals("title") ) { setTitle(content); items++; }
				else if ( nodeName.equals("location") ) { setPath( MP3PlayerApp.getTrackArchiveUrl(url, content) ); items++; }
    		}
	 	}

		// at least one known element must have been read
		if ( items <= 0 ) ok = false;
		return ok;
	}

}
