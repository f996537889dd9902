/*
 * Stores photos waiting for upload as rows of file path, city id and creation time, and counts,
 * lists and deletes them. Every method opens the database through the helper and closes it before
 * returning, so no connection stays open between calls.
 */
package com.dradenix.moweather.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 时景草稿: photos taken for the community that are not uploaded yet (the upload failed), in
 * sns_draft.db, table draft (path of the kept photo, city id, time taken).
 */
public class DraftDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sns_draft.db";
	private static final String TABLE = "draft";

	public DraftDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// city_id is TEXT, so ids are stored and handed back as strings; created holds
		// milliseconds since the epoch.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, city_id TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Number of photos waiting to be uploaded. */
	public int getSnsDraftCount() {
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Counts rows without loading them.
			return (int) android.database.DatabaseUtils.queryNumEntries(db, TABLE);
		} finally {
			db.close();
		}
	}

	/** Keeps a photo that could not be uploaded. */
	public void saveDraft(String path, String cityId) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("city_id", cityId);
		values.put("created", System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	/** The waiting photos, oldest first: {id, path, city id} each. */
	public java.util.List<String[]> getDrafts() {
		java.util.List<String[]> drafts = new java.util.ArrayList<String[]>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Sorted by the autoincrement _id, which grows with each insert, so drafts come out in
			// the order they were saved.
			android.database.Cursor c = db.query(TABLE, new String[] {"_id", "path", "city_id"}, null, null, null, null, "_id");
			while (c.moveToNext()) {
				// Every column is read as a string, the numeric _id included, so deleteDraft can
				// take that id back unchanged.
				drafts.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
			}
			c.close();
		} finally {
			db.close();
		}
		return drafts;
	}

	public void deleteDraft(String id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// id is the string from getDrafts; an id with no matching row deletes nothing.
			db.delete(TABLE, "_id = ?", new String[] {id});
		} finally {
			db.close();
		}
	}
}
