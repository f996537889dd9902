/*
 * Opens the old voice.db read-only and returns its alarm rows. When the file is missing or
 * unreadable it returns an empty cursor with the same four columns, so callers handle both cases
 * the same way. The db field links the two calls: queryAlarms sets it, and close uses it to know
 * there is a database to close and delete, so close must come after the caller has finished
 * reading the cursor.
 */
package com.dradenix.moweather.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;

/**
 * 旧版语音闹钟数据库
 * <p>
 * Reads the voice alarms older versions kept in voice.db, table alarm: Switch (1 on), Hour,
 * Minute, RepeatMode (0 every day, 1 Monday to Friday, 2 weekend, other no repeat).
 * PackageReceiver moves them to util.alarm.AlarmsData after an upgrade and then calls close(),
 * which also deletes the old database so a later upgrade does not add them again. Without an old
 * database the cursor is empty and no file is created.
 */
public class VoiceDbMgr {

    private static final String TAG = VoiceDbMgr.class.getSimpleName();

    private static final String DB_NAME = "voice.db";
    private static final String TABLE = "alarm";
    private static final String[] COLUMNS = new String[] { "Switch", "Hour", "Minute", "RepeatMode" };

    /**
     * This holds only the path, worked out once. The file is looked at again in each queryAlarms
     * call.
     */
    private final File dbFile;
    private SQLiteDatabase db;

    public VoiceDbMgr(Context context) {
        dbFile = context.getDatabasePath(DB_NAME);
    }

    /**
     * 所有旧闹钟，按时间排序
     */
    public Cursor queryAlarms() {
        if (dbFile.exists()) {
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Rows are sorted by Hour and then Minute, so 7:05 comes before 7:30 and both come
                // before 8:00.
                return db.query(TABLE, COLUMNS, null, null, null, null, "Hour, Minute");
            } catch (SQLiteException e) {
                MojiLog.warn(TAG, "cannot read " + dbFile, e);
                // The open can succeed and the query still fail. Closing here keeps the database
                // from staying open with no cursor that uses it.
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
        // This cursor has the same column names as a real query but no rows, so a caller's column
        // lookups still work.
        return new MatrixCursor(COLUMNS);
    }

    /**
     * 关闭并删除旧数据库 (its alarms have been moved)
     */
    public void close() {
        // When queryAlarms found no file or could not read it, db is null and close neither closes
        // nor deletes anything.
        if (db != null) {
            db.close();
            db = null;
            // The file is deleted only after the connection is closed. deleteDatabase also removes
            // SQLite's journal side files.
            SQLiteDatabase.deleteDatabase(dbFile);
        }
    }
}
