/*
 * Converts between date strings, millisecond timestamps and display text, using shared static
 * SimpleDateFormat instances fixed to the English locale, so digits and month names do not follow
 * the device language. Each day check builds one Calendar for now and one for the given date, then
 * compares year, month and day of month in the default time zone or in a named one.
 * formatRelativeTime chains these checks to choose wording by age. parseToMillis feeds
 * formatTimeSince. The duration helpers reduce milliseconds to days by repeated truncating
 * division.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MojiDateUtil {
    /**
     * Holds the result of the latest successful parseToMillis call, and that method returns it
     * again when a parse fails; before any parse it holds the time the class was loaded.
     */
    public static Date parsedDate = new Date();

    // Date and time format patterns.
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat timeDayMonthFormat = new SimpleDateFormat("HH:mm dd MMM", Locale.ENGLISH);

    public static long getNowMillis() {
        Date now = new Date();
        return now.getTime();
    }

    public static long parseToMillis(String dateTime) {
        try {
            // Expects text in the yyyy-MM-dd HH:mm pattern, read in the default time zone;
            // DateFormat.parse reads from the start of the text and ignores anything after a
            // complete match.
            parsedDate = dateTimeFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate.getTime();
    }

    public static String formatDayMonth(long time) {
        Date date = new Date(time);
        return dayMonthFormat.format(date);
    }

    public static boolean isToday(Date when) {
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        today.setTime(new Date());
        cal.setTime(when);

        return (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                today.get(Calendar.DATE) == cal.get(Calendar.DATE));
    }

    /**
     * @description 通过不同的时区来判断 当前日期是否为今天
     */
    public static boolean isTodayInZone(Date date, String timeZone) {
        // A null date or an empty zone ID gives false; TimeZone.getTimeZone resolves an
        // unrecognised ID to GMT.
        if ((date != null) && (!(Util.isEmpty(timeZone))) ){
            TimeZone tz2 = TimeZone.getTimeZone(timeZone);
            Calendar today = Calendar.getInstance(tz2);
            Calendar cal = Calendar.getInstance(tz2);

            today.setTime(new Date());
            cal.setTime(date);
            return (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && today.get(Calendar.DATE) == cal.get(Calendar.DATE));
        } else
            return false;
    }

    public static boolean isYesterday(Date dt) {
        Calendar yesterday = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        // Steps back exactly 24 hours from now, then compares only calendar dates, so any time on
        // the previous calendar day matches, not just times within the last 24 hours.
        yesterday.setTime(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
        cal.setTime(dt);

        return (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                yesterday.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                yesterday.get(Calendar.DATE) == cal.get(Calendar.DATE));
    }

    public static boolean isThisYear(Date when) {
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        today.setTime(new Date());
        cal.setTime(when);

        return (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR));
    }

    public static String formatRelativeTime(Date create) {
        String date = "";

        // The year test runs first, so a date from the previous calendar year, even yesterday
        // across New Year, gets the full-year pattern rather than the yesterday wording.
        if (isThisYear(create)) {
            if (isToday(create)) {
                long millis = create.getTime();
                // Elapsed milliseconds; a time later than now gives a negative value, so it also
                // counts as just refreshed.
                long sub = System.currentTimeMillis() - millis;
                if (sub <= 60000L) {
                    date = ResUtil.getStringById(R.string.just_refresh);
                } else if (sub <= 3600000L) {
                    // Whole minutes, truncated: a time 30 minutes 59 seconds ago gives sub =
                    // 1,859,000 and the message is formatted with 30.
                    date = Util.localizeText(Util.formatWithResource(sub / 60000L, R.string.short_minute_ago_msg));
                } else {
                    date = Util.localizeText(ResUtil.getStringById(R.string.today) + " " + timeFormat.format(create));
                }
            } else if (isYesterday(create)) {
                date = ResUtil.getStringById(R.string.yesterday) + " " + timeFormat.format(create);
                date = Util.localizeText(date);
            } else {
                date = Util.localizeText(timeDayMonthFormat.format(create));
            }
        } else {
            date = Util.localizeText(chineseDateTimeFormat.format(create));
        }

        return date;
    }

    public static String formatNowDateTime() {
        return slashDateTimeFormat.format(new Date());
    }

    public static String formatToday() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        // A null date gives an empty string instead of throwing.
        return date != null ? dateFormat.format(date) : "";
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatTimeSince(String dateTime) {
        // Milliseconds from the parsed time to now; when the parse fails, parseToMillis supplies
        // the previously stored time instead.
        long time = getNowMillis() - parseToMillis(dateTime);
        return Util.formatTimeSpan(time, false);
    }

    private static long toSeconds(long time) {
        return time / 1000;
    }

    private static long toMinutes(long time) {
        return toSeconds(time) / 60;
    }

    private static long toHours(long time) {
        return toMinutes(time) / 60;
    }

    /**
     * Each step truncates: 90,000,000 ms is 90,000 s, then 1,500 min, then 25 h, and so 1 day;
     * negative spans truncate toward zero.
     */
    public static long toDays(long time) {
        return toHours(time) / 24;
    }
}
