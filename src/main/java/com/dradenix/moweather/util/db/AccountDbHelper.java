/*
 * Keeps one bound third-party account per channel in a table keyed by the channel string. Saving
 * replaces that channel's row, reading builds an SnsBlogInfo from the row or returns null, and
 * deleting removes the row. Each call gets its database through the helper.
 */
package com.dradenix.moweather.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.moweather.sns.model.SnsBlogInfo;

/**
 * 第三方绑定帐号数据库.
 * The third-party accounts bound on this device, one per channel (ShareChannel.toString()), kept
 * in sns_account.db. ShareAuthStore.saveAuthInfo writes a row when an authorisation succeeds; the
 * login, register, settings and friend-search screens read it and unbinding deletes it.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sns_account.db";
    private static final int DB_VERSION = 1;

    public AccountDbHelper(Context context) {
        // The application context is passed on, so the helper never holds an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (share_type TEXT PRIMARY KEY, blog_id TEXT, user_name TEXT,"
                + " face_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every bound account; accounts have to be bound again afterwards.
        db.execSQL("DROP TABLE IF EXISTS account");
        onCreate(db);
    }

    /** Binds the account to the channel, in place of any account bound before. */
    public void saveAccount(String shareType, String blogId, String userName, String faceImageUrl) {
        ContentValues values = new ContentValues();
        values.put("share_type", shareType);
        values.put("blog_id", blogId);
        values.put("user_name", userName);
        values.put("face_url", faceImageUrl);
        // share_type is the primary key, so CONFLICT_REPLACE removes the channel's old row and
        // inserts this one; null arguments are stored as NULL.
        getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The account bound to the channel, or null when none is. */
    public SnsBlogInfo getBlogByShareType(String shareType) {
        // Columns are read by position 0, 1 and 2 in the order of this SELECT list, so the list
        // and the getString indexes must change together.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT blog_id, user_name, face_url FROM account WHERE share_type = ?", new String[]{shareType});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SnsBlogInfo blog = new SnsBlogInfo();
            blog.blogId = cursor.getString(0);
            blog.userName = cursor.getString(1);
            blog.faceImageUrl = cursor.getString(2);
            return blog;
        } finally {
            cursor.close();
        }
    }

    public void deleteAccountByShareType(String shareType) {
        // Deleting a channel that has no row changes nothing.
        getWritableDatabase().delete("account", "share_type = ?", new String[]{shareType});
    }
}
