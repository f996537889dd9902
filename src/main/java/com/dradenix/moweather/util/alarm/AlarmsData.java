/*
 * Stores the voice alarms in one SQLite table and keeps at most one AlarmManager registration, for
 * the earliest enabled alarm. Each add, set or delete writes the row with a freshly calculated
 * time, notifies CONTENT_URI, and then calls setNextAlert. setNextAlert scans the enabled rows,
 * refreshes times that have passed, and registers or cancels the broadcast. One database helper,
 * made from the application context, is shared by all methods, and ring times come from
 * calculateAlarm together with DaysOfWeek.getNextAlarm.
 */
package com.dradenix.moweather.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.format.DateFormat;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.Calendar;

/**
 * 语音闹钟管理
 * <p>
 * Keeps the voice alarms in a small SQLite table and registers the next one due with
 * AlarmManager; at that time receiver.AlarmReceiver gets the broadcast
 * com.dradenix.moweather.VOICE_ALARM_ALERT with the alarm marshalled in "intent.extra.alarm_raw".
 * Every change notifies CONTENT_URI, so a cursor from getAlarmsCursor requeries itself.
 */
public final class AlarmsData {

    private static final String TAG = "AlarmsData";

    /** 闹钟广播 */
    private static final String ALARM_ALERT_ACTION = "com.dradenix.moweather.VOICE_ALARM_ALERT";
    /**
     * Key of the extra that carries the alarm as marshalled Parcel bytes.
     */
    private static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    /**
     * Class name of the receiver, set as an explicit component on every alert intent.
     */
    private static final String ALARM_RECEIVER = "com.dradenix.moweather.receiver.AlarmReceiver";

    /** Change notifications of the alarm table (no provider answers it) */
    private static final Uri CONTENT_URI = Uri.parse("content://com.dradenix.moweather.alarm/alarm");

    private static final String DATABASE_NAME = "voice_alarms.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "alarms";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_HOUR = "hour";
    static final String COLUMN_MINUTES = "minutes";
    static final String COLUMN_DAYS_OF_WEEK = "daysofweek";
    static final String COLUMN_ALARM_TIME = "alarmtime";
    static final String COLUMN_ENABLED = "enabled";
    static final String COLUMN_VIBRATE = "vibrate";
    static final String COLUMN_MESSAGE = "message";

    /**
     * The projection used wherever a full AlarmData is built from a row.
     */
    private static final String[] ALL_COLUMNS = new String[] { COLUMN_ID, COLUMN_HOUR, COLUMN_MINUTES,
            COLUMN_DAYS_OF_WEEK, COLUMN_ALARM_TIME, COLUMN_ENABLED, COLUMN_VIBRATE, COLUMN_MESSAGE };

    /**
     * Lists alarms by time of day, hour first and then minute.
     */
    private static final String SORT_ORDER = COLUMN_HOUR + ", " + COLUMN_MINUTES;

    /** 默认的语音天气闹钟：工作日 7:00，初始关闭 */
    private static final int DEFAULT_HOUR = 7;
    /**
     * Bits 0 to 4 of DaysOfWeek, Monday to Friday.
     */
    private static final int DEFAULT_DAYS = 0x1f;

    /**
     * Created lazily in getDb and kept for the life of the process.
     */
    private static AlarmDbHelper sHelper;

    private AlarmsData() {
    }

    private static class AlarmDbHelper extends SQLiteOpenHelper {
        AlarmDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_HOUR + " INTEGER, " + COLUMN_MINUTES + " INTEGER, " + COLUMN_DAYS_OF_WEEK
                    + " INTEGER, " + COLUMN_ALARM_TIME + " INTEGER, " + COLUMN_ENABLED + " INTEGER, "
                    + COLUMN_VIBRATE + " INTEGER, " + COLUMN_MESSAGE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two threads cannot both create a helper; the application context lets
     * the helper outlive any caller.
     */
    private static synchronized SQLiteDatabase getDb(Context context) {
        if (sHelper == null) {
            sHelper = new AlarmDbHelper(context.getApplicationContext());
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * 所有闹钟，按时间排序
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        // The database is opened with the application context from Gl; contentResolver is used
        // only to register the notification URI.
        Cursor cursor = getDb(Gl.getAppContext()).query(TABLE, ALL_COLUMNS, null, null, null, null, SORT_ORDER);
        // Ties the cursor to CONTENT_URI, so the notifyChanged after each write marks it as
        // changed.
        cursor.setNotificationUri(contentResolver, CONTENT_URI);
        return cursor;
    }

    /**
     * 24小时制
     */
    public static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * 添加闹钟；alarm.id is set to the new row's id.
     */
    public static void addAlarm(Context context, AlarmData alarm) {
        // A disabled alarm is stored with time 0; an enabled one gets its next ring time before
        // the row is written.
        alarm.time = alarm.enabled ? calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek) : 0;
        long id = getDb(context).insert(TABLE, null, createValues(alarm));
        // The row id comes back as a long and is narrowed to int; insert returns -1 when the row
        // could not be added.
        alarm.id = (int) id;
        MojiLog.debug(TAG, "addAlarm id=" + id);
        notifyChanged(context);
        // Runs after the write, so the new row takes part in choosing the next alarm.
        setNextAlert(context);
    }

    /**
     * 保存闹钟的修改
     */
    public static void setAlarm(Context context, AlarmData alarm) {
        alarm.time = alarm.enabled ? calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek) : 0;
        // The row is matched by alarm.id; if no row has that id nothing is written, but
        // notification and rescheduling still run.
        getDb(context).update(TABLE, createValues(alarm), COLUMN_ID + "=?",
                new String[] { String.valueOf(alarm.id) });
        notifyChanged(context);
        setNextAlert(context);
    }

    /**
     * 删除闹钟
     */
    public static void deleteAlarm(Context context, int alarmId) {
        getDb(context).delete(TABLE, COLUMN_ID + "=?", new String[] { String.valueOf(alarmId) });
        notifyChanged(context);
        setNextAlert(context);
    }

    /**
     * 开启或关闭闹钟
     */
    public static void enableAlarm(Context context, int alarmId, boolean enabled) {
        // Reads the current row so that only the enabled flag changes; setAlarm then recalculates
        // the time or clears it to 0.
        AlarmData alarm = getAlarm(context, alarmId);
        if (alarm == null) {
            MojiLog.warn(TAG, "enableAlarm: no alarm " + alarmId);
            return;
        }
        alarm.enabled = enabled;
        setAlarm(context, alarm);
    }

    /**
     * 重新计算已开启闹钟的响铃时间 (after a time or time zone change, or a reboot). A one-time
     * alarm whose time has passed is switched off.
     */
    public static void updateAlarms(Context context) {
        SQLiteDatabase db = getDb(context);
        long now = System.currentTimeMillis();
        Cursor cursor = db.query(TABLE, ALL_COLUMNS, COLUMN_ENABLED + "=?", new String[] { "1" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AlarmData alarm = new AlarmData(cursor);
                // A one-time alarm whose stored time has passed is switched off. Time 0 means it
                // had no time yet, so it is recalculated like the others.
                if (!alarm.daysOfWeek.isRepeatSet() && alarm.time != 0 && alarm.time <= now) {
                    alarm.enabled = false;
                    alarm.time = 0;
                } else {
                    // Recalculated from hour and minute against the current clock and zone, so
                    // even an alarm still in the future moves if the zone changed.
                    alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
                }
                // Rows are rewritten while the cursor is still open. Registration is left to
                // setNextAlert, which registerAlarms calls next.
                db.update(TABLE, createValues(alarm), COLUMN_ID + "=?", new String[] { String.valueOf(alarm.id) });
            }
        } finally {
            cursor.close();
        }
        notifyChanged(context);
    }

    /**
     * 注册下一个要响的闹钟. A repeating alarm whose time has come gets its next time; a one-time
     * alarm whose time has passed is switched off. With no alarm on, the registration is removed.
     */
    public static void setNextAlert(Context context) {
        SQLiteDatabase db = getDb(context);
        long now = System.currentTimeMillis();
        AlarmData next = null;
        boolean changed = false;
        Cursor cursor = db.query(TABLE, ALL_COLUMNS, COLUMN_ENABLED + "=?", new String[] { "1" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AlarmData alarm = new AlarmData(cursor);
                // Only rows that are due or have no time are touched; future times stay as they
                // are.
                if (alarm.time <= now) {
                    // A repeating alarm, or one with no time yet, moves to its next occurrence.
                    // For example, a working-days 7:00 alarm checked on Friday after 7:00 moves to
                    // Monday 7:00.
                    if (alarm.daysOfWeek.isRepeatSet() || alarm.time == 0) {
                        alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
                    } else {
                        alarm.enabled = false;
                        alarm.time = 0;
                    }
                    db.update(TABLE, createValues(alarm), COLUMN_ID + "=?", new String[] { String.valueOf(alarm.id) });
                    changed = true;
                }
                // Compares the time just updated, so a one-time alarm switched off above is
                // skipped; on equal times the first row in query order is kept.
                if (alarm.enabled && (next == null || alarm.time < next.time)) {
                    next = alarm;
                }
            }
        } finally {
            cursor.close();
        }
        // Observers are notified only when a row was rewritten, not for a plain reschedule.
        if (changed) {
            notifyChanged(context);
        }
        // This registration replaces any earlier one, because both use the same intent and request
        // code.
        if (next != null) {
            enableAlert(context, next);
        } else {
            disableAlert(context);
        }
    }

    /**
     * 清除之前注册过的闹钟 (the AlarmManager registration; the stored alarms stay)
     */
    public static void clearAlarms(Context context) {
        disableAlert(context);
    }

    /**
     * 注册天气通知提醒闹钟: the stored alarms, with their times worked out again
     */
    public static void registerAlarms(Context context) {
        // The order matters: updateAlarms only rewrites the times, and setNextAlert then registers
        // the earliest of them.
        updateAlarms(context);
        setNextAlert(context);
    }

    /**
     * 注册额外的闹钟: with no alarm stored yet, adds the voice weather alarm for working days at
     * 7:00, switched off, for the user to turn on.
     */
    public static void registerAlarmsExtra(Context context) {
        // Counts rows without reading them. Any stored alarm, enabled or not, keeps the default
        // alarm from being added again.
        Cursor cursor = getDb(context).query(TABLE, new String[] { COLUMN_ID }, null, null, null, null, null);
        int count;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        if (count > 0) {
            return;
        }
        AlarmData alarm = new AlarmData();
        alarm.hour = DEFAULT_HOUR;
        alarm.minutes = 0;
        alarm.enabled = false;
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(DEFAULT_DAYS);
        addAlarm(context, alarm);
    }

    private static AlarmData getAlarm(Context context, int alarmId) {
        Cursor cursor = getDb(context).query(TABLE, ALL_COLUMNS, COLUMN_ID + "=?",
                new String[] { String.valueOf(alarmId) }, null, null, null);
        try {
            return cursor.moveToFirst() ? new AlarmData(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues createValues(AlarmData alarm) {
        ContentValues values = new ContentValues(7);
        values.put(COLUMN_HOUR, alarm.hour);
        values.put(COLUMN_MINUTES, alarm.minutes);
        values.put(COLUMN_DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(COLUMN_ALARM_TIME, alarm.time);
        values.put(COLUMN_ENABLED, alarm.enabled ? 1 : 0);
        values.put(COLUMN_VIBRATE, alarm.vibrate ? 1 : 0);
        values.put(COLUMN_MESSAGE, alarm.label == null ? "" : alarm.label);
        return values;
    }

    private static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Next time at hour:minute, on one of the given days if the alarm repeats.
     */
    private static long calculateAlarm(int hour, int minute, AlarmData.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // A time earlier than now, or equal to it to the minute, moves to tomorrow. At 8:15, an
        // alarm for 7:00 or 8:15 lands tomorrow, and one for 8:16 lands today.
        if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the alarm rings at the start of its minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // For a repeating alarm the candidate day moves forward to the next set day; for a
        // one-time alarm getNextAlarm returns -1 and the candidate day stays.
        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_YEAR, addDays);
        }
        return c.getTimeInMillis();
    }

    private static Intent createAlertIntent(Context context) {
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        // Sets an explicit component in this app's package, so the broadcast goes only to that
        // receiver.
        intent.setClassName(context.getPackageName(), ALARM_RECEIVER);
        return intent;
    }

    private static void enableAlert(Context context, AlarmData alarm) {
        Intent intent = createAlertIntent(context);
        Parcel out = Parcel.obtain();
        // The alarm travels as raw bytes in writeToParcel's layout, so whoever reads them must
        // unmarshall them and read the fields in that same order.
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();

        // enableAlert and disableAlert use the same request code 0 and an intent with the same
        // action and component. Extras do not count when PendingIntents are matched, so each new
        // registration replaces the old one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12, if exact alarms are not permitted, an inexact wake-up alarm is used,
        // and it may ring late. Otherwise the exact kind is used, and from Android 6 it also fires
        // in idle mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        }
        MojiLog.debug(TAG, "next voice alarm " + alarm.id + " at " + alarm.time);
    }

    private static void disableAlert(Context context) {
        // Builds a PendingIntent that matches the one enableAlert registered, so the AlarmManager
        // entry is removed; the stored alarms stay untouched.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, createAlertIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Also cancels the PendingIntent itself, so nothing can send it afterwards.
        sender.cancel();
    }
}
