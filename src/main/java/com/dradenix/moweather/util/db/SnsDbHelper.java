/*
 * Opens or creates sns_cache.db at schema version 1 with no tables. onCreate and onUpgrade do
 * nothing, so opening it only makes an empty database file, and a version change leaves its
 * contents as they are.
 */
package com.dradenix.moweather.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 时景缓存数据库 (sns_cache.db), opened by the photographer list.
 */
public class SnsDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sns_cache.db";

	public SnsDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
