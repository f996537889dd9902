/*
 * Builds a table of cities from a bundled text resource when the database is first created, then
 * answers name-to-id queries. onCreate parses each line into id, name, province and country and
 * inserts it through one compiled statement; onUpgrade drops the table and rebuilds it the same
 * way. getCityId does a case-insensitive exact match on the trimmed name.
 */
package com.dradenix.moweather.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dradenix.moweather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 城市数据库.
 * The bundled city list (raw resource mojicitys_indian, one city a line: id|name|province|country,
 * "#" starts a comment) is copied into the database mojicitys_indian.db when it is first opened.
 * PackageReceiver deletes that database after an upgrade, so it is rebuilt from the new list.
 */
public class CitySqlite extends SQLiteOpenHelper {

    private static final String DB_NAME = "mojicitys_indian.db";
    private static final int DB_VERSION = 1;

    private final Context context;

    public CitySqlite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Kept so onCreate, which runs later when the database is first opened, can read the raw
        // resource.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, province TEXT, country TEXT)");
        // The NOCASE index serves the case-insensitive name lookup in getCityId.
        db.execSQL("CREATE INDEX city_name ON city (name COLLATE NOCASE)");
        SQLiteStatement insert = db.compileStatement(
                "INSERT OR REPLACE INTO city (id, name, province, country) VALUES (?, ?, ?, ?)");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.mojicitys_indian), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields. "12|Pune||" splits into four fields
                // and is stored with an empty province and country instead of being skipped;
                // fields after the fourth are ignored.
                String[] fields = line.split("\\|", -1);
                if (fields.length < 4) {
                    continue;
                }
                // A non-numeric id throws NumberFormatException, which is not caught here and ends
                // onCreate just as a read error would.
                insert.bindLong(1, Long.parseLong(fields[0].trim()));
                insert.bindString(2, fields[1].trim());
                insert.bindString(3, fields[2].trim());
                insert.bindString(4, fields[3].trim());
                insert.executeInsert();
                // Clears the bound values before the next line binds its own.
                insert.clearBindings();
            }
        } catch (IOException e) {
            // onCreate runs in a transaction: failing here leaves no half-filled table behind
            throw new RuntimeException("cannot read the city list", e);
        } finally {
            insert.close();
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the table from the bundled list.
        db.execSQL("DROP TABLE IF EXISTS city");
        onCreate(db);
    }

    /**
     * Id of the city with this name (case ignored), or 0 when the list has no such city.
     */
    public int getCityId(String cityName) {
        if (cityName == null) {
            return 0;
        }
        // The name is trimmed like the stored names, so surrounding spaces still match; if several
        // cities share a name, the first row returned wins.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id FROM city WHERE name = ? COLLATE NOCASE", new String[]{cityName.trim()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
