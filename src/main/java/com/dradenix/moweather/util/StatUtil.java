/*
 * Forwards analytics events to MobclickAgent, prefixing each event name with "5_" and attaching an
 * optional label, and turns activity classes into page tags for timing reports. All the STAT_TAG
 * overloads and older aliases funnel into reportTagWithValue, which reports the enum constant's
 * name through reportEvent and then calls recordTag. Empty event names and null tags are logged as
 * errors and not reported.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.log.MojiLog;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatUtil {

	private final static String TAG = StatUtil.class.getSimpleName();

	/**
	 * 上报友盟事件，事件名前加 "5_"
	 */
	public static void reportEvent(String tag) {
		String tag_cat = "";
		StatUtil.reportEvent(tag, tag_cat);
	}

	/**
	 * 上报友盟事件，事件名前加 "5_"，tag_cat 非空时一并上报
	 */
	public static void reportEvent(String eventName, String tag_cat) {
		final String EN = "eventUmeng";

		if (Util.isEmpty(eventName)) {
			MojiLog.error(EN, "Param: tag is NULL!");
		} else if (Util.isEmpty(tag_cat)) {
			MobclickAgent.onEvent(Gl.getContext(), "5_" + eventName);
		} else {
			MobclickAgent.onEvent(Gl.getContext(), "5_" + eventName, tag_cat);
		}

	}

	public static void reportTag(STAT_TAG pt) {
		String tag_cat = "";
		StatUtil.reportTagWithValue(pt, tag_cat);
	}

	public static void reportTag(STAT_TAG pt, String tag_cat) {
		reportTagWithValue(pt, tag_cat);
	}

	// Older names of the same reports, still used by some screens.
	public static void onEvent(String eventName) {
		reportEvent(eventName);
	}

	public static void onEvent(STAT_TAG pt) {
		reportTag(pt);
	}

	public static void onEvent(STAT_TAG pt, String tag_cat) {
		reportTagWithValue(pt, tag_cat);
	}

	public static void onEventWithValue(STAT_TAG pt, String tag_cat) {
		reportTagWithValue(pt, tag_cat);
	}

	public static void logEvent(STAT_TAG pt) {
		reportTag(pt);
	}

	public static void logEvent(STAT_TAG pt, String tag_cat) {
		reportTagWithValue(pt, tag_cat);
	}

	public static void logEventWithLabel(STAT_TAG pt, String label) {
		reportTagWithValue(pt, label);
	}

	public static void logEventByKey(String eventName) {
		reportEvent(eventName);
	}

	public static void recordEvent(STAT_TAG pt, String tag_cat) {
		reportTagWithValue(pt, tag_cat);
	}

	/**
	 * 上报产品标签和tag_cat
	 * 
	 * @param pt
	 *            上报统计的tag
	 * @param tag_cat
	 *            附加的其他产品相关信息
	 */
	public static void reportTagWithValue(STAT_TAG pt, String tag_cat) {

		final String EN = "eventBoth";

		if (pt == null)
			MojiLog.error(EN, "Param: sataPt is NULL!");
		else {
			// The constant's name() becomes the event name, so renaming a STAT_TAG constant
			// changes the reported event.
			reportEvent(pt.name(), tag_cat);
			recordTag(pt, tag_cat);
		}
	}

	public static void recordTag(STAT_TAG pt, String tag_cat) {
	}

	public static void init() {
	}

	/**
	 * Builds a page tag from the simple class name: a trailing "Activity" is cut, each capital
	 * letter becomes "_" plus its lower case, and "page" is prepended. E.g. WeatherDetailActivity
	 * gives WeatherDetail, then _weather_detail, then page_weather_detail. A null class or any
	 * exception gives "".
	 */
	public static String getPageName(Class<?> clazz) {
		String pageName = "";
		try {
			if (null == clazz) {
				return pageName;
			}
			StringBuffer sb = new StringBuffer();
			pageName = clazz.getSimpleName();
			if (pageName.endsWith("Activity")) {
				pageName = pageName.substring(0, pageName.lastIndexOf("Activity"));
			}
			Pattern p = Pattern.compile("[A-Z]");
			Matcher m = p.matcher(pageName);
			while (m.find()) {
				m.appendReplacement(sb, "_" + m.group(0).toLowerCase());
			}
			m.appendTail(sb);

			pageName = "page" + sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			pageName = "";
		}
		return pageName;
	}

	public static void statActivity(Class<? extends BaseFragmentActivity> clazz, long time) {
		reportPageDuration(clazz, time);
	}

	public static void reportPageDuration(Class<? extends BaseFragmentActivity> clazz, long time) {
		// Negative durations are dropped except -1, which passes through as the value "-1"; if the
		// tag lookup returns null, reportTagWithValue only logs an error.
		if (null == clazz || (time < 0 && time != -1)) {
			return;
		}
		StatUtil.reportTagWithValue(STAT_TAG.getStatTagByName(getPageName(clazz)), "" + time);
	}
}
