/*
 * Turns a millisecond timestamp into a display string. formatRelativeTime sends times from today
 * or yesterday to formatRecent, which gives "just now", minutes-ago or a day-word-plus-HH:mm text
 * from resources. Older times go to formatDateWithYear, which adds the year only when it differs
 * from the current one. Day tests compare yyyy-MM-dd strings in the default time zone, not elapsed
 * hours.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateShowUtil {
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private static long twoDaysMillis = 2 * 24 * 60 * 60 * 1000;

	private static GregorianCalendar calendar = new GregorianCalendar();

	public static String formatRelativeTime(final long time) {
		Date now = new Date();
		final long nows = now.getTime();
		if (!isYesterday(time) && !isToday(time)) {
			return formatDateWithYear(time);
		} else {
			return formatRecent(time);
		}
	}

	/**
	 * Splits the elapsed seconds into days, hours and minutes. Example: 30 minutes ago today gives
	 * s=1800, hour=0, min=30, so the minutes-ago string; 90 minutes ago gives hour=1, so "today"
	 * plus HH:mm; under 60 seconds gives the just-published string.
	 */
	public static String formatRecent(long time) {
		Date now = new Date();
		final long nows = now.getTime();
		final long s = (nows - time) / 1000;
		final long day = s / 60 / 60 / 24;
		final long hour = (s - day * 60 * 60 * 24) / 60 / 60;
		final long min = (s - day * 60 * 60 * 24 - hour * 3600) / 60;
		final long sec = s - day * 60 * 60 * 24 - hour * 3600 - min * 60;
		String relativeTime = "";
		if (!isToday(time)) {
			relativeTime = ResUtil.getStringById(R.string.yesterday) + timeFormat.format(new Date(time));
		} else {
			if (0 != hour) {
				relativeTime = ResUtil.getStringById(R.string.today) + timeFormat.format(new Date(time));
			} else {
				if (0 != min) {
					relativeTime = Util.formatResString(min, R.string.short_minute_ago_msg);
				} else {
					relativeTime = ResUtil.getStringById(R.string.ago_publish_just);
				}
			}
		}
		return relativeTime;
	}

	/**
	 * Example: a 2021 time viewed in 2024 gives "2021" + the year word + "14:05 03 Mar"; English
	 * month names are forced whatever the device locale.
	 */
	public static String formatDateWithYear(final long time) {
		Date date = new Date(time);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm dd MMM", Locale.ENGLISH);
		final String formatString = sdf1.format(calendar.getTime());
		final String year = sdf.format(calendar.getTime());
		final String yearNow = sdf.format(new Date());
		if (!Util.isEmpty(yearNow) && !Util.isEmpty(year) && Integer.parseInt(yearNow) != Integer.parseInt(year)) {
			return year + ResUtil.getStringById(R.string.year) + formatString;
		} else {
			return formatString;
		}
	}

	private static boolean isToday(final long time) {
		final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		final String currentDate = ft.format(new Date());
		final String finalDate = ft.format(new Date(time));
		return currentDate.equals(finalDate);
	}

	/**
	 * Moves the current calendar back one day, so a time just before midnight two days ago still
	 * fails the match.
	 */
	private static boolean isYesterday(final long time) {
		final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		final String yesterdayDate = ft.format(cal.getTime());
		final String finalDate = ft.format(new Date(time));
		return yesterdayDate.equals(finalDate);
	}
}
