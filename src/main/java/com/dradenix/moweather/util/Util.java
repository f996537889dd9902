/*
 * Gathers stateless helpers and a little state: the shared last-click time, and a private
 * SharedPreferences file that keeps a generated device id, the day app messages were last fetched
 * and whether the welcome tip was shown. Most helpers read the application context from Gl, so it
 * must be set before the device, language, text-resource and window helpers run. Date texts take
 * one path: server times are parsed, written with English-locale patterns, then localizeText turns
 * the English day-month pieces into Chinese when the app language is Chinese. Widget and
 * notification helpers only start services or activities by name.
 */
package com.dradenix.moweather.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.animation.util.XMLSceneData;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.weather.AdWeatherInfo;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.service.AutoShareService;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.WidgetManager;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 * <p>
 * Static helpers used all over the app: text checks and clean-up, click throttling, network,
 * storage and device checks, the app language, the date and publish-time texts of the UI, window
 * set-up of the detail screens and a few app-level actions.
 * <p>
 * Texts come from string resources: the "*_ago_msg" and "ago_publish_*" strings give an age with
 * one number ("%d") or, for ago_publish_today/yesterday, one clock time ("%s"); R.string.publish
 * wraps such an age or time into publish wording ("%s").
 */
public class Util {

    private static final String TAG = "Util";

    /** Shortest gap between two accepted clicks when the caller gives none. */
    private static final long CLICK_INTERVAL = 500L;

    /**
     * Millisecond units for the age texts; DAY is also the divisor that turns a zone-shifted
     * instant into a day number in daysBetween.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Weather published more calendar days ago than this counts as out of date. */
    private static final int PUBLISH_VALID_DAYS = 3;

    /** Java heap per app, in MB, up to which a device counts as short of memory. */
    private static final int LOW_MEMORY_CLASS_MB = 48;

    /** Screens narrower than this (in dp) get the compact notification layout. */
    private static final int NARROW_SCREEN_DP = 360;

    /** Skin author names longer than this are cut with an ellipsis. */
    private static final int MAX_NAME_LENGTH = 16;

    /** Util's own small store, apart from Gl's settings. */
    private static final String PREFS_NAME = "moweather_util";
    /**
     * Keys in Util's store: the fallback device id, the yyyy-MM-dd of the last message check, and
     * the one-time tip flag.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_MESSAGE_CHECK_DAY = "message_check_day";
    private static final String KEY_TIPS_SHOWN = "main_tips_shown";

    /** Manifest meta-data naming the main screen theme of this build ("macaron" or none). */
    private static final String META_THEME = "MOJI_THEME";
    private static final String THEME_MACARON = "macaron";

    /**
     * Authority of the app's FileProvider (package name + this), through which the shared
     * pictures in the files folder are lent to the app the user picks.
     */
    private static final String SHARE_PROVIDER_SUFFIX = ".fileprovider";

    /** Folder of the pushed ad backgrounds, the one Constants.WEATHER_AD_BG names. */
    private static final String AD_BG_DIR = "WeatherBg";
    /** Working folder of the app on external storage. */
    private static final String SD_DIR = "moji";
    private static final String SD_IMAGE_CACHE_DIR = "imgCache";

    /**
     * Components started by name, as WidgetManager names the widget providers: the resident
     * notification service and the voice alarm settings.
     */
    private static final String NOTIFY_SERVICE = "com.dradenix.moweather.service.NotifyService";
    private static final String VOICE_ALARM_ACTIVITY =
            "com.dradenix.moweather.activity.settings.VoiceSettingActivity";

    /** Values of a widget hot area other than "package|class" of an app. */
    private static final String HOT_AREA_DEFAULT = "default|default";
    /**
     * Value kept by older builds; it is treated exactly like the default and leaves the area to
     * the widget.
     */
    private static final String HOT_AREA_LEGACY = "huangli|huangli";
    private static final String HOT_AREA_VOICE_ALARM = "VoiceAlarm|VoiceAlarm";
    private static final String HOT_AREA_CLOCK = "mobile_clock|mobile_clock";
    private static final String HOT_AREA_CALENDAR = "mobile_calendar|mobile_calendar";
    private static final String HOT_AREA_UPDATE = "updatenow|updatenow";
    private static final String HOT_AREA_CHANGE_CITY = "changecity|changecity";

    /**
     * Indexed by month minus 1, used both to read abbreviations in monthOf and to write them. The
     * texts must stay English to match the Locale.ENGLISH formats.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
    /**
     * The \b stops a longer word such as "Mayor" from matching as "May". With this group,
     * TIME_DAY_MONTH numbers its groups 1 time, 2 day, 3 month, 4 year, and DAY_MONTH numbers them
     * 1 day, 2 month, 3 year; replaceDates counts on that.
     */
    private static final String MONTH_GROUP = "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\b";
    /** "08:30 05 Mar" or "08:30 05 Mar 2014", as the English-locale formats give them. */
    private static final Pattern TIME_DAY_MONTH = Pattern.compile(
            "(\\d{1,2}:\\d{2}) (\\d{1,2}) " + MONTH_GROUP + "(?: (\\d{4}))?");
    /** "05 Mar" or "05 Mar 2014". */
    private static final Pattern DAY_MONTH = Pattern.compile(
            "(\\d{1,2}) " + MONTH_GROUP + "(?: (\\d{4}))?");
    /** "2014年3月5日". */
    private static final Pattern CHINESE_DATE = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日");
    /** "03/05/08:30" (MM/dd/HH:mm). */
    private static final Pattern MONTH_DAY_TIME = Pattern.compile(
            "(\\d{1,2})/(\\d{1,2})/(\\d{1,2}:\\d{2})");

    /** Uptime of the last accepted click, -1 before the first one. */
    private static long lastClickTime = -1L;

    private Util() {
    }

    // ------------------------------------------------------------------ text

    public static boolean isEmpty(String text) {
        // Unlike isBlank, a text made only of spaces is not empty here.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * True for null and for text made only of white space, full-width spaces included.
     */
    public static boolean isBlank(String text) {
        // trim maps null to "", so null counts as blank without a separate check.
        return trim(text).length() == 0;
    }

    /**
     * True for a non-empty run of the digits 0-9, so the text can be given to Integer.parseInt
     * when it is short enough.
     */
    public static boolean isNumeric(String text) {
        // Only ASCII digits pass; a sign, a decimal point or full-width digits give false.
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts white space from both ends, full-width and no-break spaces too; null gives "".
     */
    public static String trim(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        // Both loops stop when start meets end, so a text of spaces only gives "" and the indexes
        // never cross.
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // isWhitespace leaves out no-break spaces such as U+00A0, which isSpaceChar includes;
        // isSpaceChar in turn misses tabs and line breaks, which isWhitespace covers.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** Null becomes "". */
    public static String safeString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Server values such as ids: trimmed, and "" for null or the text "null".
     */
    public static String formatString(String text) {
        String value = trim(text);
        // Trimming comes first, so " NULL " also becomes ""; case is ignored.
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * A person's name for display: trimmed, "" when missing, and cut with an ellipsis when
     * longer than 16 characters.
     */
    public static String formatName(String name) {
        String value = formatString(name);
        if (value.length() > MAX_NAME_LENGTH) {
            // Example: a 20-character name keeps its first 16 characters plus one ellipsis, 17 in
            // all; a name of exactly 16 stays whole.
            value = value.substring(0, MAX_NAME_LENGTH) + "\u2026";
        }
        return value;
    }

    /**
     * Comment text as it is sent: control characters other than line breaks are dropped, more
     * than one empty line in a row becomes one, and the ends are trimmed.
     */
    public static String filterText(String text) {
        if (text == null) {
            return "";
        }
        // Line breaks are made uniform first so that the control-character pass, which keeps only
        // \n, does not delete a lone \r break.
        String value = text.replace("\r\n", "\n").replace('\r', '\n');
        // Tabs go too, since \p{Cntrl} covers every ASCII control character; only \n is excluded.
        value = value.replaceAll("[\\p{Cntrl}&&[^\n]]", "");
        // The pattern needs three line breaks with only spaces between them, so a single empty
        // line is kept, while "a\n\n\n\nb" becomes "a\n\nb".
        value = value.replaceAll("\n[\\s&&[^\n]]*\n(?:[\\s&&[^\n]]*\n)+", "\n\n");
        return trim(value);
    }

    /**
     * Map key of a skin id, so every put, get and remove of a download task uses the same text.
     */
    public static String toKey(String id) {
        // Trimming means " 12 " and "12" find the same task.
        return trim(id);
    }

    /**
     * City name without any white space, for comparing names typed or found in different ways.
     */
    public static String normalizeCityName(String name) {
        if (name == null) {
            return "";
        }
        // Inner spaces go as well, so "New York" and "NewYork" compare equal; ordinary, full-width
        // and no-break spaces all count.
        return name.replaceAll("[\\s\u3000\u00a0]+", "");
    }

    /** "true" or "false", the values the statistics record for switches. */
    public static String booleanToString(boolean value) {
        return String.valueOf(value);
    }

    /**
     * Server path of an uploaded log file from the upload reply: the "path" of a JSON object
     * ({"path":"..."}), otherwise the trimmed reply text itself.
     */
    public static String parseUploadPath(String body) {
        String text = trim(body);
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                // A JSON reply without "path" gives "", not the raw text; only text that fails to
                // parse falls through to the plain reply below.
                return json.optString("path", "");
            } catch (Exception e) {
                MojiLog.warn(TAG, "upload reply is not JSON: " + text, e);
            }
        }
        return text;
    }

    // ------------------------------------------------------------------ clicks

    /**
     * True when at least interval ms have passed since the last accepted click; the click is
     * then taken as the new last one. One time is shared by all the click checks below.
     */
    public static synchronized boolean canClick(long interval) {
        // uptimeMillis does not jump when the user changes the wall clock. The method is
        // synchronized because one time is shared by every caller on any thread.
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < interval) {
            return false;
        }
        // Only accepted clicks move the time. With 500 ms, clicks at 1000, 1300 and 1500 give
        // true, false, true, because the refused click at 1300 was not recorded.
        lastClickTime = now;
        return true;
    }

    /** {@link #canClick(long)} with the 500 ms default. */
    public static boolean canClick() {
        return canClick(CLICK_INTERVAL);
    }

    public static boolean isClickAllowed() {
        return canClick(CLICK_INTERVAL);
    }

    public static boolean isClickAllowed(long interval) {
        return canClick(interval);
    }

    public static boolean isValidClick() {
        return canClick(CLICK_INTERVAL);
    }

    /** The opposite answer: true when the click comes too soon after the last accepted one. */
    public static boolean isFastClick() {
        // Each call counts as a click attempt: false here means this call was itself recorded as
        // the last click.
        return !canClick(CLICK_INTERVAL);
    }

    // ------------------------------------------------------------------ network

    private static NetworkInfo activeNetwork(Context context) {
        // A null context falls back to the application context; when both are missing the result
        // is null, which callers read as no network.
        Context ctx = context != null ? context : Gl.getAppContext();
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True while some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected rules out a network that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(Gl.getAppContext());
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** True while the active connection is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only TYPE_WIFI counts; Ethernet, which NetworkUtil ranks with Wi-Fi, gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifiConnected(Gl.getAppContext());
    }

    /**
     * True on Wi-Fi or Ethernet and on 3G or faster mobile networks (NetworkUtil class 3 and up).
     */
    public static boolean isFastNetwork() {
        Context context = Gl.getAppContext();
        // Class 7 for Wi-Fi passes the >= 3 test along with 3G, 4G and 5G; the unknown mobile
        // class 1 does not.
        return context != null && NetworkUtil.checkNetworkType(context) >= 3;
    }

    // ------------------------------------------------------------------ storage

    /** True while external storage is mounted for reading and writing. */
    public static boolean isSdCardAvailable() {
        // MEDIA_MOUNTED_READ_ONLY is a different state, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardReady() {
        return isSdCardAvailable();
    }

    public static boolean isStorageAvailable() {
        return isSdCardAvailable();
    }

    /**
     * Creates the app's working folder on external storage, its image cache and the community's
     * picture cache, when the storage is mounted.
     */
    public static void prepareStorage(Context context) {
        if (!isSdCardAvailable()) {
            MojiLog.info(TAG, "external storage not mounted, no folders created");
            return;
        }
        // The root is made before its imgCache child; the community cache path is used as
        // Constants gives it and is not placed under this root.
        File root = new File(Environment.getExternalStorageDirectory(), SD_DIR);
        FileUtil.createDir(root.getPath());
        FileUtil.createDir(new File(root, SD_IMAGE_CACHE_DIR).getPath());
        FileUtil.createDir(Constants.sUgcImgCacheDir);
    }

    // ------------------------------------------------------------------ device

    private static DisplayMetrics metrics() {
        // Uses the application context's resources, so Gl's context must be set before any screen
        // helper is called.
        return Gl.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Height in pixels of the system status bar, 0 when the system does not say. */
    public static int getStatusBarHeight() {
        Resources res = Gl.getAppContext().getResources();
        // Looks up the platform's own dimen by name at run time; an id of 0 means this system has
        // no such name.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** True for screens narrower than 360 dp. */
    public static boolean isNarrowScreen() {
        DisplayMetrics dm = metrics();
        // Pixel width divided by density gives dp: 720 px at density 2.0 is 360 dp and not narrow,
        // while 480 px at 1.5 is 320 dp and narrow.
        return dm.widthPixels / dm.density < NARROW_SCREEN_DP;
    }

    /**
     * True when the system marks the device as low on RAM or gives each app a heap of 48 MB or
     * less.
     */
    public static boolean isLowMemoryDevice() {
        ActivityManager am = (ActivityManager) Gl.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // getMemoryClass is the per-app heap limit in MB, so 48 or less marks a device even when
        // isLowRamDevice is false.
        return am.isLowRamDevice() || am.getMemoryClass() <= LOW_MEMORY_CLASS_MB;
    }

    /** A device short of memory or with a single core. */
    public static boolean isLowEndDevice() {
        // A single reported core makes the device low-end even when it has ample memory.
        return isLowMemoryDevice() || Runtime.getRuntime().availableProcessors() < 2;
    }

    /** Below Android 3.0, where WebView.onResume and onPause are hidden. */
    public static boolean isLowSdkVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** Below Android 2.3, whose notifications keep the system colours. */
    public static boolean isNotifyColorUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    }

    /** MAC address of the Wi-Fi interface as the system reports it, or null. */
    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) Gl.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Any failure, such as a missing permission, is logged and gives null instead of an
            // exception.
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            MojiLog.warn(TAG, "MAC address not readable", e);
            return null;
        }
    }

    /** IMEI of the phone, "" when the device has none or does not give it out. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without the phone-state permission; the catch
            // below turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return safeString(imei);
        } catch (Exception e) {
            MojiLog.warn(TAG, "IMEI not readable", e);
            return "";
        }
    }

    /**
     * Device identifier sent with server requests: the IMEI, else the Android id, else an id made
     * once and kept.
     */
    public static String getIdentifier(Context context) {
        Context ctx = context != null ? context : Gl.getAppContext();
        // Each later source is tried only when the one before gave an empty id.
        String id = getImei(ctx);
        if (isEmpty(id)) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (isEmpty(id)) {
            SharedPreferences prefs = prefs();
            id = prefs.getString(KEY_IDENTIFIER, "");
            // The stored UUID is read before a new one is made, so one is created at most once
            // until the app's data is cleared.
            if (isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // commit writes at once, so a call straight after reads the same id.
                prefs.edit().putString(KEY_IDENTIFIER, id).commit();
            }
        }
        return id;
    }

    // ------------------------------------------------------------------ language

    private static Locale appLocale() {
        Context context = Gl.getAppContext();
        if (context != null) {
            // The locale comes from the app's resource configuration; the JVM default is used only
            // without a context or locale.
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    /**
     * Language of the app: "CN" simplified Chinese, "TW" and "HK" traditional Chinese of Taiwan
     * and Hong Kong (Macau counts as "HK"), "EN" for every other language.
     */
    public static String getLanguage() {
        Locale locale = appLocale();
        // Only the language code decides Chinese; every zh locale goes on to the country checks,
        // and all others are English.
        if (!"zh".equals(locale.getLanguage())) {
            return "EN";
        }
        String country = locale.getCountry();
        if ("TW".equals(country)) {
            return "TW";
        }
        if ("HK".equals(country) || "MO".equals(country)) {
            return "HK";
        }
        // A zh locale without a known country but with the Hant script, e.g. zh-Hant-SG, is
        // reported as TW; zh-Hans-SG or plain zh gives CN.
        if ("Hant".equals(locale.getScript())) {
            return "TW";
        }
        return "CN";
    }

    /**
     * Language asked of the weather server: "zh_CN", "zh_TW", "zh_HK" or "en".
     */
    public static String getLangCode() {
        String language = getLanguage();
        if ("EN".equals(language)) {
            return "en";
        }
        // Example: language "HK" gives "zh_HK".
        return "zh_" + language;
    }

    private static boolean isChinese() {
        return !"EN".equals(getLanguage());
    }

    /**
     * Gives 1 to 12, and 0 for an unknown abbreviation; text matched by MONTH_GROUP always gives 1
     * to 12.
     */
    private static int monthOf(String abbreviation) {
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equals(abbreviation)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Puts dates made with English-locale formats into the app language. In Chinese "08:30 05 Mar"
     * becomes "3月5日 08:30" and "05 Mar" "3月5日"; in English "2014年3月5日" becomes
     * "5 Mar 2014". Other text is left as it is.
     */
    public static String localizeText(String text) {
        if (isEmpty(text)) {
            return safeString(text);
        }
        // The time-day-month form is replaced first. Reversed, DAY_MONTH would take the "05 Mar"
        // inside "08:30 05 Mar" and leave "08:30 3月5日" with the time in front.
        if (isChinese()) {
            String result = replaceDates(TIME_DAY_MONTH, text, true);
            return replaceDates(DAY_MONTH, result, false);
        }
        Matcher m = CHINESE_DATE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // (month + 11) % 12 is month - 1 kept within 0..11, so month 3 gives index 2, "Mar";
            // month 0 gives index 11 and month 13 gives index 0.
            int month = Integer.parseInt(m.group(2));
            String replacement = Integer.parseInt(m.group(3)) + " " + MONTHS[(month + 11) % 12]
                    + " " + m.group(1);
            // quoteReplacement keeps any $ or \ in the new text from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String replaceDates(Pattern pattern, String text, boolean withTime) {
        Matcher m = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The groups shift by one when the time group leads: day is g, month g+1, year g+2.
            // Example: "08:30 05 Mar 2014" gives "2014年3月5日 08:30".
            int g = withTime ? 2 : 1;
            StringBuilder date = new StringBuilder();
            String year = m.group(g + 2);
            if (year != null) {
                date.append(year).append('年');
            }
            date.append(monthOf(m.group(g + 1))).append('月')
                    .append(Integer.parseInt(m.group(g))).append('日');
            if (withTime) {
                date.append(' ').append(m.group(1));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(date.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * A date text of a share message in the app language (see {@link #localizeText(String)}),
     * with runs of spaces made single; null gives "".
     */
    public static String fixText(String text) {
        // Trims and squeezes spaces before localizing, so "08:30  05 Mar" still matches the
        // single-space patterns.
        return localizeText(trim(text).replaceAll(" {2,}", " "));
    }

    /**
     * "MM/dd/HH:mm" as "3月5日 08:30" in Chinese or "05 Mar 08:30" in English; other text is
     * returned as it is.
     */
    public static String convertDate(String date) {
        if (isEmpty(date)) {
            return safeString(date);
        }
        Matcher m = MONTH_DAY_TIME.matcher(date);
        if (!m.find()) {
            return date;
        }
        // Only the month is range-checked, since it indexes MONTHS below; \d{1,2} keeps both
        // numbers small enough for parseInt.
        int month = Integer.parseInt(m.group(1));
        int day = Integer.parseInt(m.group(2));
        if (month < 1 || month > 12) {
            return date;
        }
        String converted = isChinese()
                ? month + "月" + day + "日 " + m.group(3)
                : String.format(Locale.ENGLISH, "%02d %s %s", day, MONTHS[month - 1], m.group(3));
        // Only the first match is converted, and any text before and after it is kept.
        return date.substring(0, m.start()) + converted + date.substring(m.end());
    }

    /**
     * Publish text of a "yyyy-MM-dd HH:mm" time (also with "/" or seconds), e.g. "3月5日 08:30"
     * inside R.string.publish. Text that is no such time is returned as it is.
     */
    public static String convertDateText(String dateTime) {
        Date date = parseDateTime(dateTime, TimeZone.getDefault());
        if (date == null) {
            return safeString(dateTime);
        }
        // Written as English "HH:mm dd MMM" so that localizeText recognises it: 2014-03-05 08:30
        // gives "08:30 05 Mar", then "3月5日 08:30" in Chinese, without a year.
        return toPublishText(localizeText(
                new SimpleDateFormat("HH:mm dd MMM", Locale.ENGLISH).format(date)));
    }

    private static Date parseDateTime(String dateTime, TimeZone zone) {
        if (isEmpty(dateTime)) {
            return null;
        }
        // setLenient(false) rejects out-of-range fields such as month 13 instead of rolling them
        // over. parse reads from the start and may leave trailing text, so the pattern with
        // seconds goes first to keep them.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                // The zone is set before parsing, so the same text gives a different instant for
                // each city zone.
                format.setTimeZone(zone);
                format.setLenient(false);
                return format.parse(dateTime.trim());
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ times shown in the UI

    private static String res(int id, Object... args) {
        Context context = Gl.getAppContext();
        // The call without arguments is kept apart so that a string holding a bare % is not run
        // through the formatter.
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    private static TimeZone zone(String timezone) {
        // TimeZone.getTimeZone gives GMT for an id it does not know, not the device zone; only an
        // empty id gives the default.
        return isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
    }

    private static String clock(long time, TimeZone zone) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    /** Calendar days in the zone from the day of from to the day of to. */
    private static int daysBetween(long from, long to, TimeZone zone) {
        // Each instant is shifted by the zone's offset at that instant and then floored to whole
        // days, so times before 1970 and daylight-saving changes land on the right day. Example in
        // UTC+8: 23:30 and 00:30 the next day are one hour apart but one day apart.
        long fromDay = Math.floorDiv(from + zone.getOffset(from), DAY);
        long toDay = Math.floorDiv(to + zone.getOffset(to), DAY);
        return (int) (toDay - fromDay);
    }

    /**
     * How long ago, from a duration in ms: seconds, minutes, hours, days, months (30 days) or
     * years (365 days), with the short "*_ago_msg" texts when isShort.
     */
    public static String formatTimeSpan(long span, boolean isShort) {
        // Negative spans count as 0. Each unit is derived from the one below and the largest
        // non-zero one wins: 40 days gives 1 month, 364 days 12 months, 400 days 1 year.
        long seconds = Math.max(0L, span) / SECOND;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = days / 365;
        if (years > 0) {
            // Years have one long text for every count, while the smaller units choose a singular
            // long text for 1; the short texts have no singular form.
            return res(isShort ? R.string.short_year_ago_msg : R.string.year_ago_msg, years);
        }
        if (months > 0) {
            return res(isShort ? R.string.short_month_ago_msg
                    : months == 1 ? R.string.month_ago_msg : R.string.months_ago_msg, months);
        }
        if (days > 0) {
            return res(isShort ? R.string.short_day_ago_msg
                    : days == 1 ? R.string.day_ago_msg : R.string.days_ago_msg, days);
        }
        if (hours > 0) {
            return res(isShort ? R.string.short_hour_ago_msg
                    : hours == 1 ? R.string.hour_ago_msg : R.string.hours_ago_msg, hours);
        }
        if (minutes > 0) {
            return res(isShort ? R.string.short_minute_ago_msg
                    : minutes == 1 ? R.string.minute_ago_msg : R.string.minutes_ago_msg, minutes);
        }
        // Less than one second gives 0 seconds with the plural text.
        return res(isShort ? R.string.short_second_ago_msg
                : seconds == 1 ? R.string.second_ago_msg : R.string.seconds_ago_msg, seconds);
    }

    /** The string resId with value put in its number, e.g. "5分钟前". */
    public static String formatResString(long value, int resId) {
        return res(resId, value);
    }

    public static String formatWithResource(long value, int resId) {
        return res(resId, value);
    }

    /**
     * Age of a weather publication at updateTime (ms), the clock and calendar days taken in the
     * city's time zone: just now, minutes ago, today or yesterday with the time, days ago, and
     * R.string.ago_publish_out after three days. "" when there is no time.
     */
    public static String formatUpdateTime(long updateTime, String timezone) {
        // A zero or negative time stands for none.
        if (updateTime <= 0) {
            return "";
        }
        TimeZone zone = zone(timezone);
        long now = System.currentTimeMillis();
        // A publish time later than now counts as a span of 0, just published.
        long span = Math.max(0L, now - updateTime);
        if (span < MINUTE) {
            return res(R.string.ago_publish_just);
        }
        if (span < HOUR) {
            long minutes = span / MINUTE;
            return res(minutes == 1 ? R.string.ago_publish_minute : R.string.ago_publish_minutes,
                    minutes);
        }
        // Past the hour, calendar days decide: published at 23:30 and read at 01:30 in the city
        // zone gives days 1, yesterday at 23:30, though only two hours have passed.
        int days = daysBetween(updateTime, now, zone);
        if (days <= 0) {
            return res(R.string.ago_publish_today, clock(updateTime, zone));
        }
        if (days == 1) {
            return res(R.string.ago_publish_yesterday, clock(updateTime, zone));
        }
        // Days 2 and 3 give the count; from day 4 on the text is ago_publish_out.
        if (days <= PUBLISH_VALID_DAYS) {
            return res(R.string.ago_publish_days, days);
        }
        return res(R.string.ago_publish_out);
    }

    /**
     * {@link #formatUpdateTime(long, String)} of a "yyyy-MM-dd HH:mm" time of the zone; "" when
     * the text is no such time.
     */
    public static String formatUpdateTime(String updateTime, String timezone) {
        // The text is read in the city's zone, the same zone used for the day count, so a local
        // time string is not shifted by the device zone.
        Date date = parseDateTime(updateTime, zone(timezone));
        return date == null ? "" : formatUpdateTime(date.getTime(), timezone);
    }

    public static String formatPublishTime(long updateTime, String timezone) {
        return formatUpdateTime(updateTime, timezone);
    }

    /** Publish text of a clock time or date text, e.g. "08:30" inside R.string.publish. */
    public static String formatPublishTime(String time) {
        return toPublishText(localizeText(safeString(time)));
    }

    /** An age or time put into R.string.publish, e.g. "5分钟前发布". */
    public static String toPublishText(String time) {
        return res(R.string.publish, safeString(time));
    }

    public static String formatPublishText(String time) {
        return toPublishText(time);
    }

    public static String formatTimeText(String time) {
        return toPublishText(time);
    }

    /**
     * A date text of the given pattern for display. With relative: within the hour the short
     * age, today or yesterday with the time, else "HH:mm dd MMM" (plus the year when not this
     * year) in the app language; without: always the latter. Unparsable text is returned as it
     * is.
     */
    public static String formatDate(String date, String pattern, boolean relative) {
        Date parsed;
        try {
            // No zone is set, so the text is read in the device zone that the checks below also
            // use; a null date or pattern fails here and gives back safeString of the date.
            parsed = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (Exception e) {
            MojiLog.debug(TAG, "date not in " + pattern + ": " + date);
            return safeString(date);
        }
        long time = parsed.getTime();
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        if (relative) {
            long span = now - time;
            // Only past times within the hour use the short age; a later time goes on to the day
            // checks and, when it falls today, shows the clock.
            if (span >= 0 && span < HOUR) {
                return formatTimeSpan(span, true);
            }
            int days = daysBetween(time, now, zone);
            if (days == 0) {
                return res(R.string.today) + " " + clock(time, zone);
            }
            if (days == 1) {
                return res(R.string.yesterday) + " " + clock(time, zone);
            }
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Years are compared in the device calendar; a date from last December keeps its year,
        // which localizeText puts first in Chinese.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String format = thisYear ? "HH:mm dd MMM" : "HH:mm dd MMM yyyy";
        return localizeText(new SimpleDateFormat(format, Locale.ENGLISH).format(parsed));
    }

    /**
     * Name of a weekday, 0 = Monday to 6 = Sunday as in WeatherDayDetailInfo.mWeek; "" for other
     * values.
     */
    public static String getWeekName(int week) {
        String[] names = Gl.getAppContext().getResources().getStringArray(R.array.week_array);
        // A value outside the array gives an empty name instead of an exception.
        return week >= 0 && week < names.length ? names[week] : "";
    }

    public static String formatWeek(int week) {
        return getWeekName(week);
    }

    /**
     * True while now lies in the window of an ad: from the start date to the end date, both
     * included, and each day from the start time to the end time (a window past midnight wraps).
     * Dates are read as year, month, day digits ("2015-06-01", "20150601"), times as "HH:mm" or
     * "HHmm". Without valid dates the window is closed; without times it covers the whole day.
     */
    public static boolean isInValidPeriod(String startDate, String endDate, String startTime,
                                          String endTime) {
        // Both dates are needed; they become numbers like 20150601, so ordinary comparison orders
        // them.
        long first = parseDay(startDate);
        long last = parseDay(endDate);
        if (first < 0 || last < 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // today uses the same yyyymmdd form, e.g. 5 June 2015 gives 20150605; both ends of the
        // range are included.
        long today = now.get(Calendar.YEAR) * 10000L + (now.get(Calendar.MONTH) + 1) * 100L
                + now.get(Calendar.DAY_OF_MONTH);
        if (today < first || today > last) {
            return false;
        }
        int from = parseMinuteOfDay(startTime);
        int to = parseMinuteOfDay(endTime);
        if (from < 0 || to < 0) {
            // A missing or unreadable start or end time opens the whole day.
            return true;
        }
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (from <= to) {
            return minute >= from && minute <= to;
        }
        // Example of a window past midnight: 22:00 to 06:00 gives from 1320 and to 360, so 23:15
        // (1395) and 05:00 (300) are inside and 12:00 (720) is not.
        return minute >= from || minute <= to;
    }

    private static long parseDay(String date) {
        // All non-digits are dropped, so separators do not matter, and only the first eight digits
        // are read: "2015-06-01 10:00" still gives 20150601.
        String digits = safeString(date).replaceAll("\\D", "");
        if (digits.length() < 8) {
            return -1;
        }
        return Long.parseLong(digits.substring(0, 8));
    }

    private static int parseMinuteOfDay(String time) {
        String value = trim(time);
        try {
            int hour;
            int minute;
            if (value.contains(":")) {
                // Only the first two parts are read, so "08:30:15" gives 8:30; "8:" has no second
                // part and ends in the catch with -1.
                String[] parts = value.split(":");
                hour = Integer.parseInt(parts[0].trim());
                minute = Integer.parseInt(parts[1].trim());
            } else if (isNumeric(value) && value.length() >= 3) {
                // Without a colon, the last two digits are the minutes: "830" and "0830" give
                // 8:30, and longer runs use their first four, so "083015" is also 8:30.
                String hhmm = value.length() > 4 ? value.substring(0, 4) : value;
                hour = Integer.parseInt(hhmm.substring(0, hhmm.length() - 2));
                minute = Integer.parseInt(hhmm.substring(hhmm.length() - 2));
            } else if (isNumeric(value)) {
                hour = Integer.parseInt(value);
                minute = 0;
            } else {
                return -1;
            }
            // Hour 24 is allowed, so "24:00" gives 1440, above every minute of the day; an end
            // time of 24:00 therefore reaches midnight.
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (Exception e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ links

    /**
     * A link for the web view: trimmed and given "http://" when it has no scheme; "" for none.
     */
    public static String formatUrl(String url) {
        String value = trim(url);
        if (value.length() == 0) {
            return "";
        }
        // A protocol-relative link "//a/b" gets only "http:" in front.
        if (value.startsWith("//")) {
            return "http:" + value;
        }
        if (!value.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return "http://" + value;
        }
        return value;
    }

    /** Page of a life index, see {@link #formatUrl(String)}. */
    public static String buildIndexUrl(String url) {
        return formatUrl(url);
    }

    // ------------------------------------------------------------------ app state

    private static SharedPreferences prefs() {
        // A MODE_PRIVATE file kept apart from Gl's settings; it is opened by name on each call.
        return Gl.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        // The device's local calendar day; comparing these texts is how once a day is decided.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** True until the main screen has recorded today as the last day the app was opened. */
    public static boolean isFirstRunToday() {
        return !today().equals(Gl.getLastOpenDay());
    }

    /**
     * True once a day while a network is connected: the operation messages and popup settings
     * are then fetched again.
     */
    public static boolean needFetchAppMessage() {
        if (!isNetworkConnected()) {
            return false;
        }
        String today = today();
        SharedPreferences prefs = prefs();
        // The day is stored only when the call gives true, so offline calls do not use up the day.
        // It is written before the caller fetches, so later calls that day give false whatever the
        // fetch's outcome.
        if (today.equals(prefs.getString(KEY_MESSAGE_CHECK_DAY, ""))) {
            return false;
        }
        prefs.edit().putString(KEY_MESSAGE_CHECK_DAY, today).commit();
        return true;
    }

    /** Low-end devices start the scene animation a moment after the screen shows. */
    public static boolean needDelayAnimation() {
        return isLowEndDevice();
    }

    public static boolean isUserLoggedIn() {
        return Gl.isLoggedIn();
    }

    /** True when the first city follows the device location. */
    public static boolean getDefaultFlag() {
        return Gl.isAutoLocationOn();
    }

    /**
     * True for builds with the macaron main screen, named by the manifest meta-data MOJI_THEME;
     * other builds have the older screen with the help overlays.
     */
    public static boolean isMacaronTheme() {
        Context context = Gl.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The value is turned to text and compared without case, so "Macaron" also matches; a
            // missing key gives "null" and false.
            return info.metaData != null
                    && THEME_MACARON.equalsIgnoreCase(String.valueOf(info.metaData.get(META_THEME)));
        } catch (Exception e) {
            MojiLog.warn(TAG, "meta-data " + META_THEME + " not readable", e);
            return false;
        }
    }

    /** The help overlays belong to the older main screen only. */
    public static boolean isOverflowHelpDisabled() {
        return isMacaronTheme();
    }

    /** True when no app on the device takes text to share. */
    public static boolean isShareDisabled() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Asks the package manager which activities accept a plain-text ACTION_SEND; no match, or
        // a null list, disables sharing.
        List<?> apps = Gl.getAppContext().getPackageManager().queryIntentActivities(send, 0);
        return apps == null || apps.isEmpty();
    }

    /** Shares from the main screen: the same system chooser as {@link #share(Context, ShareData)}. */
    public static void startShareActivity(FragmentActivity activity, ShareData data) {
        share(activity, data);
    }

    /**
     * Hands a share to the system chooser, as the detail screens do: the blog text (or the
     * general content) with the link added when the text lacks it, the app name as subject, and
     * the picture at the blog picture path when one is set. The picture goes out through the
     * FileProvider; without it only the text is sent. MainFragment writes its picture in the
     * background, so the file may still be in the making when the chooser opens; the picked app
     * reads it later. A link marked to be shortened is shortened first, off the main thread; the
     * long link stays when that fails.
     */
    public static void share(final Context context, final ShareData data) {
        final String longLink = data.getBlog_link_url();
        // Shortening is asked for only when the flag is exactly 1 and a link is present; otherwise
        // the chooser opens at once on the calling thread.
        if (data.getBlog_is_url_to_short() != 1 || isEmpty(longLink)) {
            share(context, data, longLink);
            return;
        }
        // The server call runs on its own thread because network work is not allowed on the main
        // thread; the chooser is then posted back to the main looper.
        new Thread(TAG) {
            @Override
            public void run() {
                String link = null;
                try {
                    link = MjServerApiImpl.getInstance().shortenUrl(longLink);
                } catch (Exception e) {
                    MojiLog.warn(TAG, "link not shortened: " + longLink, e);
                }
                // A failed or empty shortening keeps the long link.
                final String shared = isEmpty(link) ? longLink : link;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        share(context, data, shared);
                    }
                });
            }
        }.start();
    }

    private static void share(Context context, ShareData data, String link) {
        // The blog text wins over the general content; a null general content becomes "" so that
        // contains works below.
        String text = isEmpty(data.getBlog_content()) ? safeString(data.getContent())
                : data.getBlog_content();
        // Example: text "Sunny" and link L give "Sunny L"; a text that already holds L stays as it
        // is, and an empty text becomes just L.
        if (isNotEmpty(link) && !text.contains(link)) {
            text = text.length() == 0 ? link : text + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, text);
        String picture = data.getBlog_pic_url();
        if (isNotEmpty(picture)) {
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths; being a RuntimeException, it leads to the text-only share.
                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + SHARE_PROVIDER_SUFFIX, new File(picture));
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                // The URI is also set as ClipData so that the read grant of the flag below reaches
                // the app picked in the chooser.
                send.setClipData(ClipData.newRawUri("", uri));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (RuntimeException e) {
                MojiLog.warn(TAG, "picture not shareable, text only: " + picture, e);
            }
        }
        Intent chooser = Intent.createChooser(send, data.getActionBarTitle());
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as a service, needs a new task for
            // startActivity to succeed.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The splash time is not recorded when the splash was opened from the notification. */
    public static boolean shouldRecordSplashTime(Context context) {
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null && "notify".equals(intent.getStringExtra("where_for_cs"))) {
                return false;
            }
        }
        // A missing intent, a missing extra or any other value records the time.
        return true;
    }

    /** Refreshing is pointless without a network. */
    public static boolean shouldSkipRefresh() {
        return !isNetworkConnected();
    }

    /**
     * Shows the welcome tip of the main screen (R.string.first_enter_home_one_minute) the first
     * time it is asked for, and never again.
     */
    public static void showTips(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(KEY_TIPS_SHOWN, false)) {
            return;
        }
        Toast.makeText(activity, R.string.first_enter_home_one_minute, Toast.LENGTH_LONG).show();
        // The flag is saved only after the toast and with commit, so the tip shows once until the
        // app's data is cleared.
        prefs.edit().putBoolean(KEY_TIPS_SHOWN, true).commit();
    }

    private static File adBackgroundDir() {
        return new File(Gl.getAppContext().getFilesDir(), AD_BG_DIR);
    }

    /**
     * True while the current city has an ad whose time window is open and ad backgrounds have
     * been saved.
     */
    public static boolean isAdThemeEnabled() {
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        // isEmpty here is a field of the ad info, not the text helper.
        if (city == null || city.mAdWeatherInfo == null || city.mAdWeatherInfo.isEmpty) {
            return false;
        }
        AdWeatherInfo ad = city.mAdWeatherInfo;
        if (!isInValidPeriod(ad.wsSD, ad.wsED, ad.wsST, ad.wsET)) {
            return false;
        }
        // list() gives null when the folder is missing or unreadable, which counts as no
        // backgrounds.
        String[] files = adBackgroundDir().list();
        return files != null && files.length > 0;
    }

    /**
     * True when an ad scene can be drawn: its background picture is saved and its blur picture
     * is a drawable of the app.
     */
    public static boolean isValidAdScene(XMLSceneData scene) {
        if (scene == null || isEmpty(scene.getWeatherBg()) || isEmpty(scene.getWeatherBlur())) {
            return false;
        }
        // The background must be a .jpg of exactly that name in WeatherBg under the app's files
        // folder.
        if (!new File(adBackgroundDir(), scene.getWeatherBg() + ".jpg").isFile()) {
            return false;
        }
        Context context = Gl.getAppContext();
        // getIdentifier gives 0 for an unknown drawable name.
        return context.getResources().getIdentifier(scene.getWeatherBlur(), "drawable",
                context.getPackageName()) != 0;
    }

    // ------------------------------------------------------------------ windows

    /**
     * Detail screens over the main screen: a dark see-through window and, on phones with a
     * SmartBar, no navigation bar.
     */
    public static void initActivity(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        // The colour is set on the decor view, so it lies behind all the content of the window.
        decor.setBackgroundColor(context.getResources().getColor(R.color.black_85p));
        SmartBarUtils.hideNavigationBar(decor);
    }

    public static void initWindow(Context context) {
        initActivity(context);
    }

    /**
     * Makes the status bar see-through over the screen's background (Android 4.4 and later) while
     * the content stays below it.
     */
    public static void initStatusBar(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // The flag lets the layout reach under the status bar, and fitsSystemWindows on the first
        // content child pads that child back down. This must run after setContentView; before it
        // the content has no child and only the flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    // ------------------------------------------------------------------ cities

    /** Stores a city in slot index, with its weather, so it is there after a restart. */
    public static void saveCityInfo(CityWeatherInfo info, int index) {
        WeatherData.setCityInfo(index, info);
    }

    /** Forgets the stored city of slot index. */
    public static void clearCityInfo(int index) {
        Gl.clearSavedCity(index);
    }

    /**
     * Stores every city slot after one was changed in place, so the list of cities and their
     * weather are there after a restart.
     */
    public static void saveCityList(Activity activity) {
        // Walks the slots from 0 and stops at the first empty one, so only cities in a run of
        // slots from 0 are saved again.
        for (int i = 0; ; i++) {
            CityWeatherInfo info = WeatherData.getCityInfo(i);
            if (info == null) {
                break;
            }
            WeatherData.setCityInfo(i, info);
        }
        MojiLog.debug(TAG, "city list saved by "
                + (activity == null ? "?" : activity.getClass().getSimpleName()));
    }

    /**
     * Index of today, in the city's time zone, in the day list of the current city, or -1. The
     * list starts with yesterday, so fresh data gives 1; each day the data ages adds one.
     */
    public static int getCurrentDayIndex() {
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        if (city == null || city.mWeatherDayDetailInfoList == null) {
            return -1;
        }
        // Without main info or a zone id the device zone is used.
        TimeZone zone = zone(city.mWeatherMainInfo == null ? null : city.mWeatherMainInfo.mTimezone);
        long now = System.currentTimeMillis();
        List<WeatherDayDetailInfo> days = city.mWeatherDayDetailInfoList;
        for (int i = 0; i < days.size(); i++) {
            WeatherDayDetailInfo day = days.get(i);
            // Days without a predict date are skipped; the first day that falls on today's
            // calendar day in that zone wins.
            if (day != null && day.mPredictDate > 0 && daysBetween(day.mPredictDate, now, zone) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** State of the current city's forecast for the voice: see {@link #getCurrentDayIndex()}. */
    public static int getDataState() {
        return getCurrentDayIndex();
    }

    public static int getVoiceType() {
        return getCurrentDayIndex();
    }

    public static int getVolumeIndex() {
        return getCurrentDayIndex();
    }

    // ------------------------------------------------------------------ notification, widgets

    /** Redraws the resident notification, if it is on, through NotifyService. */
    private static void refreshNotification(Context context) {
        // Nothing is sent while the resident notification is off, so no service starts for a
        // notification that is not shown.
        if (context == null || !Gl.isResidentNotifyOn()) {
            return;
        }
        Intent intent = new Intent();
        // The service is named by text, so renaming NotifyService also means changing
        // NOTIFY_SERVICE.
        intent.setClassName(context.getPackageName(), NOTIFY_SERVICE);
        try {
            // startService can throw, for example an IllegalStateException while the app is in the
            // background on newer systems; that is logged and the call returns.
            context.startService(intent);
        } catch (Exception e) {
            MojiLog.warn(TAG, "notification not refreshed", e);
        }
    }

    /** Redraws the resident notification with the current data. */
    public static void updateNotification(FragmentActivity activity) {
        refreshNotification(activity);
    }

    /** Redraws the home-screen widgets at once. */
    public static void updateWidgets(FragmentActivity activity) {
        WidgetManager.startWidgetService(activity, null, WidgetManager.WidgetServiceType.UPDATE_NOW);
    }

    /** The main screen moved to another city: the notification shows the current city. */
    public static void notifyCityChanged(Context context) {
        refreshNotification(context);
    }

    /** Cities were removed or reordered: widgets and notification are drawn again. */
    public static void notifyCityListChanged(Context context) {
        WidgetManager.startWidgetService(context, null, WidgetManager.WidgetServiceType.UPDATE_NOW);
        refreshNotification(context);
    }

    /** New weather arrived for a city: widgets and notification are drawn again. */
    public static void notifyWeatherUpdated(FragmentActivity activity) {
        WidgetManager.startWidgetService(activity, null, WidgetManager.WidgetServiceType.UPDATE_NOW);
        refreshNotification(activity);
    }

    /**
     * After a restart of the device or an upgrade of the app: the auto-update and auto-share
     * alarms are set again (if those are on) and the resident notification shown again.
     */
    public static void reinitialize() {
        if (Gl.isAutoUpdateEnabled()) {
            WeatherUpdateService.scheduleUpdate();
        }
        if (Gl.isAutoShareEnabled()) {
            AutoShareService.startShare();
        }
        // Runs whatever the switches say; refreshNotification checks the notification's own
        // setting.
        refreshNotification(Gl.getAppContext());
    }

    /** After an upgrade the widgets load their skin again and the notification is redrawn. */
    public static void refreshAfterUpgrade(Context context) {
        WidgetManager.startWidgetService(context, null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
        refreshNotification(context);
    }

    /**
     * Wi-Fi came on: the weather is updated when the current city's data is older than the
     * update interval.
     */
    public static void onWifiEnabled() {
        if (!WeatherData.isSetCity() || !isNetworkConnected()) {
            return;
        }
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        // Example: an interval of 3 hours gives 10,800,000 ms; data at least that old, or a
        // missing city, starts an update.
        long interval = (long) (Gl.getUpdateIntervalHours() * HOUR);
        if (city == null || city.mLastUpdateTimeStamp + interval <= System.currentTimeMillis()) {
            WeatherUpdateService.startUpdate();
        }
    }

    /**
     * The built-in action of a widget hot area ("default|default" stands for it): 4x2 areas 1 to
     * 4 are the voice alarm, the calendar, update now and change city; 4x1 area 2 is the voice
     * alarm.
     */
    private static String builtInHotAreaApp(int index, String size) {
        if ("4x1".equals(size)) {
            // The 4x1 widget has one built-in area, index 2; every other 4x1 index has none.
            return index == 2 ? HOT_AREA_VOICE_ALARM : null;
        }
        switch (index) {
            case 1:
                return HOT_AREA_VOICE_ALARM;
            case 2:
                return HOT_AREA_CALENDAR;
            case 3:
                return HOT_AREA_UPDATE;
            case 4:
                return HOT_AREA_CHANGE_CITY;
            default:
                return null;
        }
    }

    /**
     * Runs what the user chose for a widget hot area ("package|class" stored in Gl) and returns
     * true; returns false when the area keeps its built-in action, which the widget then runs
     * itself. A chosen app that cannot be started also falls back to the built-in action.
     */
    public static boolean isWidgetButtonHandled(Context context, int index, String size) {
        String app = Gl.getHotAreaPackage(index, size);
        // Empty, the default and the legacy value all leave the area to the widget, as does a
        // stored value equal to that area's own built-in action, e.g. "changecity|changecity" on
        // 4x2 area 4.
        if (isEmpty(app) || HOT_AREA_DEFAULT.equals(app) || HOT_AREA_LEGACY.equals(app)
                || app.equals(builtInHotAreaApp(index, size))) {
            return false;
        }
        if (HOT_AREA_VOICE_ALARM.equals(app)) {
            return startVoiceAlarm(context);
        }
        if (HOT_AREA_CLOCK.equals(app)) {
            return startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        }
        if (HOT_AREA_CALENDAR.equals(app)) {
            return startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_CALENDAR));
        }
        if (HOT_AREA_UPDATE.equals(app)) {
            // Gives true whether or not an update starts, since the toast answers the tap when
            // offline.
            if (isNetworkAvailable(context)) {
                WeatherUpdateService.startWeatherUpdate(true);
            } else {
                Toast.makeText(context, R.string.network_exception, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (HOT_AREA_CHANGE_CITY.equals(app)) {
            int count = WeatherData.getCityCount();
            if (count > 1) {
                // set cities take the lowest slots, so the next one follows in turn
                Gl.setCurrentCityIndex((Gl.getCurrentCityIndex() + 1) % count);
                // The new index is stored before the widget city is synced and the widgets
                // redrawn, so they read the new city.
                Gl.syncWidgetCity();
                WidgetManager.startWidgetService(context, null,
                        WidgetManager.WidgetServiceType.UPDATE_NOW);
            } else {
                // One city or none leaves nothing to switch to.
                Toast.makeText(context, R.string.Widget_check_Nocity, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Example: "pkg.a|pkg.a.Main" starts that activity, while "pkg.a|pkg.a" or "pkg.a" alone
        // uses the package's launch intent, which is null when the package has no launcher entry.
        int bar = app.indexOf('|');
        String packageName = bar < 0 ? app : app.substring(0, bar);
        String className = bar < 0 ? "" : app.substring(bar + 1);
        Intent intent;
        if (className.length() > 0 && !className.equals(packageName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(packageName, className);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        return intent != null && startActivity(context, intent);
    }

    private static boolean startActivity(Context context, Intent intent) {
        // Every start here adds NEW_TASK, since the caller's context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MojiLog.warn(TAG, "no activity for " + intent, e);
            return false;
        } catch (SecurityException e) {
            MojiLog.warn(TAG, "not allowed to start " + intent, e);
            return false;
        }
    }

    /** Opens the voice alarm settings of the app. */
    private static boolean startVoiceAlarm(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), VOICE_ALARM_ACTIVITY);
        return startActivity(context, intent);
    }

    /** Upper left area of the 4x2 widget in its default: the voice alarm settings. */
    public static void openWidgetLeftArea(Context context) {
        // The result is dropped; a failed start only logs.
        startVoiceAlarm(context);
    }

    /** Left area of the 4x1 widget in its default: the voice alarm settings. */
    public static void handleWidgetLeftButton(Context context, boolean isRunning) {
        if (!isRunning) {
            startVoiceAlarm(context);
        }
    }

    /** Upper right area of the 4x2 widget in its default: the calendar app. */
    public static void handleWidgetRightButton(Context context, boolean isRunning) {
        if (!isRunning) {
            // Opens the app the system picks for CATEGORY_APP_CALENDAR; on a device with none,
            // startActivity logs the failure and nothing opens.
            startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_CALENDAR));
        }
    }
}
