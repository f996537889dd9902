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
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, city_id TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Number of photos waiting to be uploaded. */
	public int getSnsDraftCount() {
		SQLiteDatabase db = getReadableDatabase();
		try {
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
}
