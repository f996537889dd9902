/*
 * Stores share contacts in one SQLite table, contact, where the source column splits the rows into
 * a phone list (0) and a web list (1). Every public getter and deleter passes its own source to
 * getContacts or deleteContact, which filter on it, so an operation on one list never touches the
 * other. Only phone contacts can be added here. addContact checks the phone list for the number
 * before it inserts.
 */
package com.dradenix.moweather.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.moweather.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动分享联系人数据库.
 * The people the daily weather text goes to (AutoShareSettingActivity, AutoShareService), kept
 * in the database share_contacts.db. A contact is a name and a phone number; web contacts came
 * from the user's account on the server, phone contacts were added on this device by number.
 * Contacts are removed by phone number.
 */
public class ShareOAuthShareSqliteManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "share_contacts.db";
    private static final int DB_VERSION = 1;

    /**
     * These are the values written to the source column. Rows with any other value are read by
     * none of the getters.
     */
    private static final int SOURCE_PHONE = 0;
    private static final int SOURCE_WEB = 1;

    public ShareOAuthShareSqliteManager(Context context) {
        // The helper keeps the application context, so passing an Activity does not tie the helper
        // to that Activity's lifetime.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " phone TEXT NOT NULL, source INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change throws away every stored contact of both lists and starts again with an
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS contact");
        onCreate(db);
    }

    public List<Contact> getWebContacts() {
        return getContacts(SOURCE_WEB);
    }

    public List<Contact> getPhoneContacts() {
        return getContacts(SOURCE_PHONE);
    }

    /** Adds a phone contact; a number already in the phone list is not added twice. */
    public void addContact(String name, String phoneNumber) {
        SQLiteDatabase db = getWritableDatabase();
        // The duplicate check looks only at phone rows, so a number can be in the web list and the
        // phone list at once.
        Cursor cursor = db.rawQuery("SELECT id FROM contact WHERE source = ? AND phone = ?",
                new String[]{String.valueOf(SOURCE_PHONE), phoneNumber});
        try {
            if (cursor.moveToFirst()) {
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phoneNumber);
        values.put("source", SOURCE_PHONE);
        // A null name is stored as NULL because the column allows it. getContacts reads it back as
        // "".
        db.insert("contact", null, values);
    }

    public void deleteWebContact(String phoneNumber) {
        deleteContact(SOURCE_WEB, phoneNumber);
    }

    public void deletePhoneContact(String phoneNumber) {
        deleteContact(SOURCE_PHONE, phoneNumber);
    }

    private List<Contact> getContacts(int source) {
        List<Contact> contacts = new ArrayList<Contact>();
        // With AUTOINCREMENT ids, ordering by id returns contacts in the order they were added.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, name, phone FROM contact WHERE source = ? ORDER BY id",
                new String[]{String.valueOf(source)});
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.id = cursor.getInt(0);
                contact.name = cursor.isNull(1) ? "" : cursor.getString(1);
                contact.phoneNumber = cursor.getString(2);
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * This removes every row of that source with exactly this phone string. A number written
     * differently, such as with a +86 prefix, does not match.
     */
    private void deleteContact(int source, String phoneNumber) {
        getWritableDatabase().delete("contact", "source = ? AND phone = ?",
                new String[]{String.valueOf(source), phoneNumber});
    }
}
