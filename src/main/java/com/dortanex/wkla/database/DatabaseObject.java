/*
 * Gives table rows a shared insert and load: a subclass supplies the table, key column and
 * columns, and maps its fields to ContentValues and from a Cursor. Both calls go through
 * MP3PlayerApp.db, so the application's onCreate must have run first.
 */
package com.dortanex.wkla.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortanex.wkla.MP3PlayerApp;

/* Base of the rows kept in the app's database */
public abstract class DatabaseObject
{

	public static final String KEY_ID = "_id";
	public static final int INDEX_ID = 0;

	protected String DATABASE_TABLE;
	protected String keyId;
	protected String[] tableColumns;

	public long id = 0;

	public DatabaseObject(String table, String keyId, String[] columns, long id) {
		this.DATABASE_TABLE = table;
		this.keyId = keyId;
		this.tableColumns = columns;
		this.id = id;
	}

	public long getId() { return this.id; }
	public void setId(long id) { this.id = id; }

	public abstract boolean copy(Cursor mCursor);

	protected abstract ContentValues getValues();

	public long insert()
	{
		long rowId = MP3PlayerApp.db.insert(DATABASE_TABLE, null, getValues());
		// SQLite's insert returns -1 on failure, and then the old id is kept.
		if (rowId != -1) setId(rowId);
		return rowId;
	}

	public Cursor load()
	{
		return MP3PlayerApp.db.query(DATABASE_TABLE, tableColumns, null, null, null, null, keyId);
	}

}
