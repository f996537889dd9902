/*
 * Holds one voice alarm: its time of day, enabled flag, repeat days, next ring time, vibration and
 * label. It is built from a database cursor, from a Parcel, or fresh with defaults. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. The nested DaysOfWeek
 * packs the repeat days into one int and turns that int into display text, a Monday-first boolean
 * array, or the number of days to the next ringing day for AlarmsData's time calculation.
 */
package com.dradenix.moweather.util.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dradenix.moweather.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 语音闹钟数据：一条闹钟记录 (a row of the table AlarmsData keeps). Passed in intents as a
 * Parcelable, or marshalled to bytes for the AlarmManager broadcast.
 */
public final class AlarmData implements Parcelable {

    /** 闹钟ID, -1 until the alarm is stored */
    public int id = -1;

    /** 是否开启 */
    public boolean enabled;

    /** 小时 (0-23) */
    public int hour;

    /** 分钟 */
    public int minutes;

    /** 重复的星期 */
    public DaysOfWeek daysOfWeek;

    /** 下次响铃时间 (ms), 0 while the alarm is off */
    public long time;

    /** 是否振动 */
    public boolean vibrate;

    /** 闹钟标签 */
    public String label;

    /**
     * Lets intents and Parcels rebuild alarms; createFromParcel goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AlarmData> CREATOR = new Parcelable.Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel p) {
            return new AlarmData(p);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };

    /**
     * A new alarm at the current time, off, not repeating, with vibration.
     */
    public AlarmData() {
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        vibrate = true;
        daysOfWeek = new DaysOfWeek(0);
        label = "";
    }

    /**
     * The alarm at the cursor's current row (a cursor of AlarmsData.getAlarmsCursor).
     */
    public AlarmData(Cursor c) {
        // Columns are looked up by name, so the column order of the query does not matter; a
        // missing column throws IllegalArgumentException.
        id = c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_ID));
        enabled = c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_ENABLED)) == 1;
        hour = c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_HOUR));
        minutes = c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_MINUTES));
        daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_DAYS_OF_WEEK)));
        time = c.getLong(c.getColumnIndexOrThrow(AlarmsData.COLUMN_ALARM_TIME));
        vibrate = c.getInt(c.getColumnIndexOrThrow(AlarmsData.COLUMN_VIBRATE)) == 1;
        label = c.getString(c.getColumnIndexOrThrow(AlarmsData.COLUMN_MESSAGE));
        // A null message in the table becomes an empty label, so this constructor never yields a
        // null label.
        if (label == null) {
            label = "";
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, enabled, hour, minutes,
     * days, time, vibrate, label. Changing one side alone shifts every later field.
     */
    private AlarmData(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Booleans go out as 1 or 0 ints and the days as their packed int, matching what the
        // Parcel constructor reads back.
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
    }

    /**
     * 通知文字：闹钟时间和标签，例如 "07:30 语音闹钟"
     */
    public String getAlertText(Context context) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        // Only hour and minute are set, so the date does not matter here. The pattern follows the
        // system 12/24-hour setting: 19:05 becomes "19:05" or "7:05 PM".
        String timeText = DateFormat.format(AlarmsData.get24HourMode(context) ? "kk:mm" : "h:mm aa", c).toString();
        // A null or empty label falls back to the default label text.
        String text = TextUtils.isEmpty(label) ? context.getString(R.string.alarm_default_label) : label;
        return timeText + " " + text;
    }

    /**
     * 闹钟重复的星期，one bit per day: bit 0 Monday ... bit 6 Sunday (0x1f working days, 0x60
     * weekend, 0x7f every day).
     */
    public static final class DaysOfWeek {

        /**
         * The index is the bit number and the value is the Calendar day constant, so bit 0 is
         * MONDAY and bit 6 is SUNDAY.
         */
        private static final int[] DAY_MAP = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

        private static final int EVERY_DAY = 0x7f;
        private static final int WORKING_DAYS = 0x1f;
        private static final int WEEKEND = 0x60;

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        /**
         * 重复日期的文字，例如 "每天"、"工作日" 或 "周一, 周三"; with no day set, "never" if
         * showNever, else empty.
         */
        public String toString(Context context, boolean showNever) {
            if (mDays == 0) {
                return showNever ? context.getString(R.string.never) : "";
            }
            if (mDays == EVERY_DAY) {
                return context.getString(R.string.every_day);
            }
            if (mDays == WORKING_DAYS) {
                return context.getString(R.string.working_day);
            }
            if (mDays == WEEKEND) {
                return context.getString(R.string.weekend);
            }
            // getShortWeekdays is indexed by the Calendar day constants, so names are looked up
            // through DAY_MAP and not by bit number. Days come out Monday first, joined by the
            // day_concat string.
            String[] names = new DateFormatSymbols().getShortWeekdays();
            String separator = context.getString(R.string.day_concat);
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (ret.length() > 0) {
                        ret.append(separator);
                    }
                    ret.append(names[DAY_MAP[i]]);
                }
            }
            return ret.toString();
        }

        private boolean isSet(int day) {
            // day is a bit number from 0 to 6; for example, 0x1f with day 4 (Friday) tests 0x10
            // and gives true.
            return (mDays & (1 << day)) != 0;
        }

        /**
         * 设置某天是否重复 (0 Monday ... 6 Sunday)
         */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        /**
         * The packed int, as stored in the daysofweek column and written to Parcels.
         */
        int getCoded() {
            return mDays;
        }

        /**
         * 七天的重复状态，从周一开始
         */
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        /**
         * 是否重复闹钟
         */
        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from the day of c to the next day this alarm rings on (0 for that same day), or
         * -1 if it does not repeat.
         */
        int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            // Turns the Calendar day (Sunday 1 to Saturday 7) into this class's bit number: Monday
            // 2 gives (2+5)%7 = 0 and Sunday 1 gives 6.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            // Counts forward from the day of c and wraps past Sunday. For example, Saturday (bit
            // 5) with working days 0x1f skips bits 5 and 6, stops at bit 0 and returns 2.
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
