/*
 * Gathers small device helpers behind static methods. Identity, screen size, density and network
 * checks go straight to Util or UiUtil. The language tests read the language of the current
 * resource configuration, and a few methods format numbers and server times for display. Nothing
 * is stored between calls except the fixed server time zone.
 */
package com.dradenix.moweather.util;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.dradenix.moweather.util.log.MojiLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备工具
 * <p>
 * The older generation's device, language and network helpers; each hands on to the main
 * version's {@link Util} or {@link UiUtil} where they do the work.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    /** Times from the photo server are Beijing time. */
    private static final TimeZone SERVER_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    public static String GetIMEI(Context context) {
        return Util.getImei(context);
    }

    /** A count as shown on the profile: "12345" becomes "1万" (as the skin shop counts). */
    public static String convertNum(int num) {
        // Integer division drops the remainder: 12345 gives "1万", 25999 gives "2万" and 9999 stays
        // "9999". Negative counts are always shown as they are.
        return num < 10000 ? String.valueOf(num) : num / 10000 + "万";
    }

    /** A server time in the given pattern, moved to this device's time zone; as given when unreadable. */
    public static String convertTimeToMyTimeZone(String time, String pattern) {
        // One format object does both steps: it reads the text in the server zone and writes the
        // same instant in the default zone. With pattern "HH:mm", "08:00" comes out as "00:00" on
        // a device set to GMT.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(SERVER_TIME_ZONE);
        try {
            long millis = format.parse(time).getTime();
            // The parsed millis are an absolute instant, so switching the zone only now is what
            // moves the displayed time.
            format.setTimeZone(TimeZone.getDefault());
            return format.format(millis);
        } catch (ParseException e) {
            MojiLog.warn(TAG, "time not readable: " + time);
            return time;
        }
    }

    public static float getDensity() {
        return UiUtil.getDensity();
    }

    public static int getScreenHeight() {
        return Util.getScreenHeight();
    }

    public static int getScreenWidth() {
        return Util.getScreenWidth();
    }

    private static String language(Context context) {
        // getLanguage gives only the language code, so "zh" matches simplified and traditional
        // Chinese alike, whatever the region.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(language(context));
    }

    public static boolean isEnglish(Context context) {
        return "en".equals(language(context));
    }

    public static boolean isKorean(Context context) {
        return "ko".equals(language(context));
    }

    public static boolean isConnectInternet(Context context) {
        return Util.isNetworkAvailable(context);
    }

    /** Empty, or the "null" a server sends for a missing value. */
    public static boolean isNull(String text) {
        // Besides empty text, only the exact word "null" counts; "NULL" or " null" does not.
        return Util.isEmpty(text) || "null".equals(text);
    }

    /**
     * True where the camera app kills the screen that started it, so the photo must come back
     * through EmptyActivity; no device here does.
     */
    public static boolean judeCameraReturn() {
        return false;
    }

    /** After a restart the resident weather notification is shown again (if it is switched on). */
    public static void notifySwitchService() {
        Util.notifyCityChanged(com.dradenix.moweather.Gl.getAppContext());
    }

    public static void setActionBarShowHome(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
