package com.dradenix.moweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dradenix.moweather.activity.main.ListviewItemTag;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.liveview.FeedBackData;
import com.dradenix.moweather.data.skin.SkinInfo;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.UserAsynClient;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.log.MojiLog;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全局状态与设置
 * <p>
 * Process-wide state of the app: the Application context handed over by
 * {@link MojiApplication}, a few runtime flags, and every stored setting. All settings live in one
 * SharedPreferences file, so a value set is the value read after the process is recreated.
 */
public final class Gl {

    private static final String TAG = "Gl";

    /** The app's own version code, the one the server calls and upgrade checks compare with. */
    private static final int VERSION_CODE = 81015002;


    private static final String PREFS_NAME = "moweather_settings";
    private static final String DEFAULT_CHANNEL = "default";
    /** Package prefix of the installable widget skin packages. */
    private static final String SKIN_PACKAGE_PREFIX = "com.mojichina.weather.skin";
    /** Id of the built-in widget skin. */
    private static final String ORG_SKIN = "ORG";
    private static final String DEFAULT_HOT_AREA_APP = "default|default";
    private static final String NEW_ALARM_PREFIX = "new_alarm_";
    private static final String HOT_AREA_APP_PREFIX = "hot_area_app_";
    private static final String HOT_AREA_NAME_PREFIX = "hot_area_name_";

    // city
    private static final String KEY_CITY_INDEX = "current_city_index";
    private static final String KEY_SELECTED_CITY_INDEX = "selected_city_index";
    private static final String KEY_WIDGET_CITY_INDEX = "widget_city_index";
    private static final String KEY_AUTO_LOCATION = "auto_location";
    // units
    private static final String KEY_SETTING = "setting_";
    private static final String KEY_SETTING_REVISION = "setting_revision";
    private static final String KEY_TEMPERATURE_UNIT = "temperature_unit";
    private static final String KEY_WIND_UNIT = "wind_unit";
    private static final String KEY_PRESSURE_UNIT = "pressure_unit";
    private static final String KEY_REGION = "region";
    // weather update
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_UPDATE_INTERVAL = "update_interval";
    private static final String KEY_UPDATE_START = "update_start_time";
    private static final String KEY_UPDATE_END = "update_end_time";
    private static final String KEY_NEED_REFRESH = "need_refresh";
    // auto share
    private static final String KEY_AUTO_SHARE = "auto_share";
    private static final String KEY_AUTO_SHARE_TIME = "auto_share_time";
    private static final String KEY_FORECAST_DAYS = "share_forecast_days";
    private static final String KEY_SHARE_CITY_INDEX = "share_city_index";
    private static final String KEY_PERSONAL_REGARDS = "personal_regards";
    // notification bar
    private static final String KEY_NOTIFY_WEATHER = "notify_weather";
    private static final String KEY_NOTIFY_EXTEND = "notify_extend";
    private static final String KEY_NOTIFY_COLOR = "notify_color_index";
    private static final String KEY_NOTIFY_BACK_COLOR = "notify_back_color_index";
    private static final String KEY_FORCE_SHOW_WEATHER = "force_show_weather";
    private static final String KEY_NOTIFY_FLAG = "notify_flag";
    // push messages
    private static final String KEY_MSG_ALERT = "message_alert";
    private static final String KEY_MSG_AQI = "message_aqi";
    private static final String KEY_MSG_SPECIAL_WEATHER = "message_special_weather";
    private static final String KEY_MSG_COMMENT = "message_comment";
    private static final String KEY_MSG_NIGHT_MODE = "message_night_mode";
    private static final String KEY_MSG_FRIENDS = "message_friends_dynamic";
    // widget skin and widget settings
    private static final String KEY_WIDGET_SKIN = "widget_skin";
    private static final String KEY_WIDGET_BACKGROUND = "widget_background";
    private static final String KEY_ORG_WIDGET_BACKGROUND = "org_widget_background";
    private static final String KEY_TRANSPARENT_BACKGROUND = "transparent_background";
    private static final String KEY_CLOCK_ANIMATION_ENABLE = "clock_animation_enable";
    private static final String KEY_CLOCK_ANIMATION_TYPE = "clock_animation_type";
    private static final String KEY_ORGF_SKIN_PENDING = "orgf_skin_pending";
    // skin shop
    private static final String KEY_APPLIED_SKIN_PACKAGES = "applied_skin_packages";
    private static final String KEY_SKIN_CHANGED = "skin_changed";
    private static final String KEY_SKIN_LIST_CHANGED = "skin_list_changed";
    private static final String KEY_SKIN_INSTALLED = "skin_installed";
    private static final String KEY_SKIN_COUNT = "skin_count";
    private static final String KEY_SKIN_LIST_WARNING = "skin_list_warning";
    private static final String KEY_LOCAL_SKIN_TYPE = "local_skin_type";
    private static final String KEY_YET_BUY_COUNT = "yet_buy_count";
    private static final String KEY_AUTHOR_LOVED = "author_loved_";
    // account
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SNS_ID = "sns_id";
    private static final String KEY_SNS_NICK_NAME = "sns_nick_name";
    private static final String KEY_SNS_FACE_URL = "sns_face_url";
    private static final String KEY_SNS_LOGIN_TYPE = "sns_login_type";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_AVATAR_ID = "avatar_id";
    // app runs, versions and upgrade
    private static final String KEY_APP_RUN_COUNT = "app_run_count";
    private static final String KEY_LAST_RUN_DATE = "last_run_date";
    private static final String KEY_OPEN_APP_DAYS = "open_app_days";
    private static final String KEY_LAST_OPEN_DAY = "last_open_day";
    private static final String KEY_LAST_SPLASH_TIME = "last_splash_time";
    private static final String KEY_SAVED_VERSION = "saved_version";
    private static final String KEY_HUANGLI_VERSION = "huangli_version";
    private static final String KEY_PRAISED_VERSION = "praised_version";
    private static final String KEY_TUTORIAL_VERSION = "tutorial_version";
    private static final String KEY_OVERFLOW_HELP1_VERSION = "overflow_help1_version";
    private static final String KEY_OVERFLOW_HELP3_VERSION = "overflow_help3_version";
    private static final String KEY_UPDATE_NOTIFIED = "update_notified";
    private static final String KEY_NOTIFIED_VERSION_CODE = "notified_version_code";
    private static final String KEY_NEW_VERSION_INSTALLED = "new_version_installed";
    private static final String KEY_PENDING_DOWNLOAD = "pending_download";
    private static final String KEY_PACKAGE_ADDED_TIME = "package_added_time";
    private static final String KEY_ALARMS_INITIALIZED = "alarms_initialized";
    private static final String KEY_STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String KEY_SCREEN_ON_FLAG = "screen_on_flag";
    private static final String KEY_KILL_PROCESS_ON_EXIT = "kill_process_on_exit";
    private static final String KEY_SHOW_SD_NOTICE = "show_sd_notice";
    // operation messages, popups and badges
    private static final String KEY_BADGE_MODE = "badge_mode";
    private static final String KEY_BADGE = "badge_";
    private static final String KEY_NEW_MESSAGE_NUM = "new_message_num";
    private static final String KEY_LAST_MESSAGE_TIME = "last_message_time";
    private static final String KEY_LAST_READ_TIME = "last_read_time";
    private static final String KEY_MESSAGE_FETCH_TIME = "message_fetch_time";
    private static final String KEY_POPUP_SHOW = "popup_show";
    private static final String KEY_POPUP_PROBABILITY = "popup_probability";
    private static final String KEY_POPUP_CONFIG_DATE = "popup_config_date";
    private static final String KEY_POPUP_COUNT = "popup_count";
    private static final String KEY_NEW_FEEDBACK_COUNT = "new_feedback_count";
    private static final String KEY_LAST_FEED_ID = "last_feed_id";
    private static final String KEY_FIRST_SEND_LOG = "first_send_log";
    private static final String KEY_FEEDBACK_CACHE = "feedback_cache";
    private static final String KEY_UNSENT_FEEDBACK = "unsent_feedback";
    private static final String KEY_DOMAIN_SCORE = "domain_score_";

    /** Set when a clock animation option changed, so the widgets redraw their animation. */
    public static boolean dirty = false;
    /** City id seen when the main screen started; -1 means not known yet. */
    public static int lastCityId = -1;
    /** Set by anyone who needs the widgets refreshed when the main screen stops. */
    public static boolean needUpdateWidget = false;
    /** Set when the built-in skin is applied again from the skin detail screen. */
    public static boolean orgSkinReset = false;
    /** Set when the built-in skin is restored from the skin list while a custom skin was active. */
    public static boolean orgSkinRestored = false;
    /** Set when the built-in skin is applied from the installed skin detail screen. */
    public static boolean resetDefaultSkin = false;
    /** Set when a weather update changed the stored data. */
    public static boolean weatherDataChanged = false;

    private static Context sContext;
    /** Loaded skin of the 4x2 and 5x1 widgets; null until a widget loads it again. */
    private static SkinInfo sSkinInfo4x2;
    private static SkinInfo sSkinInfo5x1;
    /** False while the main screen holds its scene animation back after start or resume. */
    private static volatile boolean sAnimationReady = false;

    private Gl() {
    }

    /**
     * Keeps the Application context; called once from {@link MojiApplication#onCreate()}.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    /** The main screen. */
    public static Class<?> getMainActivityClass() {
        return com.dradenix.moweather.activity.main.MainActivity.class;
    }

    /** The launcher screen. */
    public static Class<?> getLaunchActivityClass() {
        return CSplashScreen.class;
    }

    /** The one settings file; the older generation's settings (common.StatusBarUtil) live here too. */
    public static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    // Writes go through commit so a value is on disk before the caller goes on.
    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    private static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    private static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Reads a manifest meta-data value of the application as text, or null when absent. */
    private static String getMetaData(String name) {
        try {
            ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null && data.get(name) != null) {
                return String.valueOf(data.get(name));
            }
        } catch (Exception e) {
            MojiLog.warn(TAG, "meta-data " + name + " not readable", e);
        }
        return null;
    }

    // ------------------------------------------------------------------ keys, channel, version

    /** Umeng app key from the manifest meta-data UMENG_APPKEY, or "" when none is declared. */
    public static String getAppKey() {
        String key = getMetaData("UMENG_APPKEY");
        return key != null ? key : "";
    }

    /** Umeng channel from the manifest meta-data UMENG_CHANNEL, else the channel id. */
    public static String getChannel() {
        String channel = getMetaData("UMENG_CHANNEL");
        return channel != null ? channel : getChannelId();
    }

    /** Distribution channel id from the manifest meta-data CHANNEL_ID ("8001" has no updates). */
    public static String getChannelId() {
        String channel = getMetaData("CHANNEL_ID");
        return channel != null ? channel : DEFAULT_CHANNEL;
    }

    /** Partner id sent to the servers; the partner is the distribution channel. */
    public static String getPid() {
        return getChannelId();
    }

    public static String getVersion() {
        return String.valueOf(VERSION_CODE);
    }

    // ------------------------------------------------------------------ cities

    /** Index (0–8) of the city shown on the main screen. */
    public static int getCurrentCityIndex() {
        return getInt(KEY_CITY_INDEX, 0);
    }

    public static void setCurrentCityIndex(int index) {
        putInt(KEY_CITY_INDEX, index);
    }

    /**
     * Same slot index as {@link #getCurrentCityIndex()}; callers hand it to
     * WeatherData.getCityInfo, which takes the slot index.
     */
    public static int getCurrentCityId() {
        return getCurrentCityIndex();
    }

    /** The city in the current slot. */
    public static CityWeatherInfo getCurrentCity() {
        return WeatherData.getCityInfo(getCurrentCityIndex());
    }

    /** Writes a city back into the current slot's saved data. */
    public static void setSavedCity(CityWeatherInfo city) {
        WeatherData.setCityInfo(getCurrentCityIndex(), city);
    }

    /** Start-up value of the current city: indexes outside the nine slots fall back to 0. */
    public static void setCityIndex(int index) {
        setCurrentCityIndex(index >= 0 && index < 9 ? index : 0);
    }

    /** Page the city pager shows; it becomes the current city once the switch is committed. */
    public static void setSelectedCityIndex(int index) {
        putInt(KEY_SELECTED_CITY_INDEX, index);
    }

    /** Records the current city as the city the widgets show. */
    public static void syncWidgetCity() {
        putInt(KEY_WIDGET_CITY_INDEX, getCurrentCityIndex());
    }

    /** Saves a city into slot index, so it is there after a restart. */
    public static void saveCityInfo(int index, CityWeatherInfo city) {
        WeatherData.setCityInfo(index, city);
    }

    public static void saveCity(int index, CityWeatherInfo city) {
        saveCityInfo(index, city);
    }

    /** Empties the saved city of slot index. */
    public static void clearSavedCity(int index) {
        WeatherData.createCityInfo(index);
    }

    public static boolean isAutoLocationOn() {
        return getBoolean(KEY_AUTO_LOCATION, true);
    }

    private static String alarmKey(ListviewItemTag tag) {
        return NEW_ALARM_PREFIX + tag.getItemType() + "_" + tag.getId();
    }

    /** Number of unseen weather alerts of a city row. */
    public static int getNewAlarmCount(ListviewItemTag tag) {
        return getInt(alarmKey(tag), 0);
    }

    public static void setNewAlarmCount(ListviewItemTag tag, int count) {
        if (count > 0) {
            putInt(alarmKey(tag), count);
        } else {
            remove(alarmKey(tag));
        }
    }

    /** True while any city has unseen alerts. */
    public static boolean hasNewAlarm() {
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(NEW_ALARM_PREFIX) && entry.getValue() instanceof Integer
                    && (Integer) entry.getValue() > 0) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ units

    /**
     * Stored unit symbol of a UnitActivity.UnitType name, "" when none is stored yet
     * (ResProvider.initUnitDefaults fills in the defaults).
     */
    public static String getSetting(String unitType) {
        return getString(KEY_SETTING + unitType, "");
    }

    public static void saveSetting(String unitType, String symbol) {
        prefs().edit().putString(KEY_SETTING + unitType, symbol)
                .putInt(KEY_SETTING_REVISION, getSavedSetting() + 1).commit();
    }

    public static String getUnit(String unitType) {
        return getSetting(unitType);
    }

    public static String getUnitSymbol(String unitType) {
        return getSetting(unitType);
    }

    public static void saveUnitSymbol(String unitType, String symbol) {
        saveSetting(unitType, symbol);
    }

    /** Revision of the stored unit symbols; it grows by one on every save. */
    public static int getSavedSetting() {
        return getInt(KEY_SETTING_REVISION, 0);
    }

    /** One number for the chosen temperature, wind and pressure units; it changes with any of them. */
    public static int getUnitSetting() {
        return getTemperatureUnit() * 10000 + getWindUnit() * 100 + getPressureUnit();
    }

    /** 0 Celsius, 1 Fahrenheit. */
    public static int getTemperatureUnit() {
        return getInt(KEY_TEMPERATURE_UNIT, 0);
    }

    public static void setTemperatureUnit(int unit) {
        putInt(KEY_TEMPERATURE_UNIT, unit);
    }

    /** 2 Beaufort, 3 km/h, 4 mph, 5 m/s, 6 knots, 7 Hong Kong table. */
    public static int getWindUnit() {
        return getInt(KEY_WIND_UNIT, 2);
    }

    public static void setWindUnit(int unit) {
        putInt(KEY_WIND_UNIT, unit);
    }

    /** 8 hPa, 9 mmHg, 10 inHg, 11 mbar. */
    public static int getPressureUnit() {
        return getInt(KEY_PRESSURE_UNIT, 8);
    }

    public static void setPressureUnit(int unit) {
        putInt(KEY_PRESSURE_UNIT, unit);
    }

    /** Region of the unit choices; 3 is Hong Kong. */
    public static int getRegion() {
        return getInt(KEY_REGION, 0);
    }

    // ------------------------------------------------------------------ weather update

    public static boolean isAutoUpdateEnabled() {
        return getBoolean(KEY_AUTO_UPDATE, true);
    }

    public static void setAutoUpdateEnabled(boolean enabled) {
        putBoolean(KEY_AUTO_UPDATE, enabled);
    }

    /** Auto update interval in hours (0.5 to 24). */
    public static float getUpdateInterval() {
        return getFloat(KEY_UPDATE_INTERVAL, 3.0f);
    }

    public static float getUpdateIntervalHours() {
        return getUpdateInterval();
    }

    public static void setUpdateInterval(float hours) {
        putFloat(KEY_UPDATE_INTERVAL, hours);
    }

    /** Start of the daily auto update window, "HH:mm". */
    public static String getUpdateStartTime() {
        return getString(KEY_UPDATE_START, "06:00");
    }

    public static void setUpdateStartTime(String time) {
        putString(KEY_UPDATE_START, time);
    }

    /** End of the daily auto update window, "HH:mm". */
    public static String getUpdateEndTime() {
        return getString(KEY_UPDATE_END, "23:00");
    }

    public static void setUpdateEndTime(String time) {
        putString(KEY_UPDATE_END, time);
    }

    /** Time in ms of the current city's last weather update, 0 before the first one. */
    public static long getLastUpdateTime() {
        CityWeatherInfo city = WeatherData.getCityInfo(getCurrentCityIndex());
        return city == null ? 0L : city.mLastUpdateTimeStamp;
    }

    /** The last weather update time as text, or "" when the weather was never updated. */
    public static String getWeatherUpdateTime() {
        long time = getLastUpdateTime();
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    public static void setNeedRefresh(boolean needRefresh) {
        putBoolean(KEY_NEED_REFRESH, needRefresh);
    }

    // ------------------------------------------------------------------ auto share

    public static boolean isAutoShareEnabled() {
        return getBoolean(KEY_AUTO_SHARE, false);
    }

    public static void setAutoShareEnabled(boolean enabled) {
        putBoolean(KEY_AUTO_SHARE, enabled);
    }

    /** Daily share time, "HH:mm". */
    public static String getAutoShareTime() {
        return getString(KEY_AUTO_SHARE_TIME, "08:00");
    }

    public static void setAutoShareTime(String time) {
        putString(KEY_AUTO_SHARE_TIME, time);
    }

    /** Forecast days in the shared text, 2 or 3. */
    public static int getForecastDays() {
        return getInt(KEY_FORECAST_DAYS, 2);
    }

    public static void setForecastDays(int days) {
        putInt(KEY_FORECAST_DAYS, days);
    }

    /** City slot to share; -1 means the current city. */
    public static int getShareCityIndex() {
        return getInt(KEY_SHARE_CITY_INDEX, -1);
    }

    public static void setShareCityIndex(int index) {
        putInt(KEY_SHARE_CITY_INDEX, index);
    }

    public static String getPersonalRegards() {
        return getString(KEY_PERSONAL_REGARDS, "");
    }

    public static void setPersonalRegards(String regards) {
        putString(KEY_PERSONAL_REGARDS, regards);
    }

    /** Text put before every shared weather text: the user's greeting, if one is set. */
    public static String getAppShareText() {
        String regards = getPersonalRegards().trim();
        return regards.length() == 0 ? "" : regards + " ";
    }

    // ------------------------------------------------------------------ notification bar

    public static boolean isNotifyWeatherEnabled() {
        return getBoolean(KEY_NOTIFY_WEATHER, true);
    }

    public static void setNotifyWeatherEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFY_WEATHER, enabled);
    }

    /** The resident weather notification is the notification-bar weather switch. */
    public static boolean isResidentNotifyOn() {
        return isNotifyWeatherEnabled();
    }

    public static boolean isNotificationEnabled() {
        return isNotifyWeatherEnabled();
    }

    public static boolean isNotifyExtendEnabled() {
        return getBoolean(KEY_NOTIFY_EXTEND, true);
    }

    public static void setNotifyExtendEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFY_EXTEND, enabled);
    }

    public static boolean isExpandNotifyEnabled() {
        return isNotifyExtendEnabled();
    }

    /** Text colour of the notification: 0 default, 1 grey, 2 gold, 3 green. */
    public static int getNotifyColorIndex() {
        return getInt(KEY_NOTIFY_COLOR, 0);
    }

    public static void setNotifyColorIndex(int index) {
        putInt(KEY_NOTIFY_COLOR, index);
    }

    public static int getNotifySkinType() {
        return getNotifyColorIndex();
    }

    /** Background of the notification: 0 transparent, 1 grey. */
    public static int getNotifyBackColorIndex() {
        return getInt(KEY_NOTIFY_BACK_COLOR, 0);
    }

    public static void setNotifyBackColorIndex(int index) {
        putInt(KEY_NOTIFY_BACK_COLOR, index);
    }

    public static int getNotifyBackgroundType() {
        return getNotifyBackColorIndex();
    }

    /** Shows weather in the notification even before the city got its first update time. */
    public static boolean isForceShowWeather() {
        return getBoolean(KEY_FORCE_SHOW_WEATHER, false);
    }

    /** Set while the app was opened from the notification and that has not been handled yet. */
    public static boolean isNotifyFlagSet() {
        return getBoolean(KEY_NOTIFY_FLAG, false);
    }

    public static void setNotifyFlag(boolean flag) {
        putBoolean(KEY_NOTIFY_FLAG, flag);
    }

    // ------------------------------------------------------------------ push message settings

    public static boolean isAlertMessageEnabled() {
        return getBoolean(KEY_MSG_ALERT, true);
    }

    public static void setAlertMessageEnabled(boolean enabled) {
        putBoolean(KEY_MSG_ALERT, enabled);
    }

    public static boolean isAqiMessageEnabled() {
        return getBoolean(KEY_MSG_AQI, true);
    }

    public static void setAqiMessageEnabled(boolean enabled) {
        putBoolean(KEY_MSG_AQI, enabled);
    }

    public static boolean isSpecialWeatherEnabled() {
        return getBoolean(KEY_MSG_SPECIAL_WEATHER, true);
    }

    public static void setSpecialWeatherEnabled(boolean enabled) {
        putBoolean(KEY_MSG_SPECIAL_WEATHER, enabled);
    }

    public static boolean isCommentMessageEnabled() {
        return getBoolean(KEY_MSG_COMMENT, true);
    }

    public static void setCommentMessageEnabled(boolean enabled) {
        putBoolean(KEY_MSG_COMMENT, enabled);
    }

    /** No comment messages at night; only used while comment messages are on. */
    public static boolean isNightModeEnabled() {
        return getBoolean(KEY_MSG_NIGHT_MODE, false);
    }

    public static void setNightModeEnabled(boolean enabled) {
        putBoolean(KEY_MSG_NIGHT_MODE, enabled);
    }

    public static boolean isFriendsDynamicEnabled() {
        return getBoolean(KEY_MSG_FRIENDS, true);
    }

    public static void setFriendsDynamicEnabled(boolean enabled) {
        putBoolean(KEY_MSG_FRIENDS, enabled);
    }

    /**
     * Posts the stored push switches with this device's push id to the push server, which then
     * sends the device only the kinds of message still switched on (1 on, 0 off). The reply is
     * only logged; the switches stay stored either way and go up again with the next change.
     */
    public static void syncMessageSettings() {
        JSONObject params = new JSONObject();
        try {
            params.put("push_id", getPushId());
            params.put("alert", isAlertMessageEnabled() ? 1 : 0);
            params.put("aqi", isAqiMessageEnabled() ? 1 : 0);
            params.put("special_weather", isSpecialWeatherEnabled() ? 1 : 0);
            params.put("comment", isCommentMessageEnabled() ? 1 : 0);
            params.put("night_mode", isNightModeEnabled() ? 1 : 0);
            params.put("friends_dynamic", isFriendsDynamicEnabled() ? 1 : 0);
        } catch (JSONException e) {
            MojiLog.warn(TAG, "push settings not built", e);
            return;
        }
        UserAsynClient.pushSyncTerminal(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MojiLog.debug(TAG, "push settings synced: " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                MojiLog.warn(TAG, "push settings not synced, status " + statusCode, throwable);
            }
        });
    }

    /** Weather notices in the settings summary. */
    public static boolean isNoticeNotificationEnabled() {
        return isSpecialWeatherEnabled();
    }

    public static boolean isNoticeAlertEnabled() {
        return isAlertMessageEnabled();
    }

    public static boolean isNoticeAqiEnabled() {
        return isAqiMessageEnabled();
    }

    // ------------------------------------------------------------------ widget skin and settings

    /** Id of the widget skin in use: "ORG" for the built-in one, "skin…" for others. */
    public static String getWidgetSkin() {
        return getString(KEY_WIDGET_SKIN, ORG_SKIN);
    }

    public static void setWidgetSkin(String skinId) {
        putString(KEY_WIDGET_SKIN, skinId);
    }

    public static String getSkinId() {
        return getWidgetSkin();
    }

    public static void setSkinId(String skinId) {
        setWidgetSkin(skinId);
    }

    public static String getCurrentSkinId() {
        return getWidgetSkin();
    }

    /** True while a skin other than the built-in one is in use. */
    public static boolean isCustomSkinActive() {
        return !ORG_SKIN.equals(getWidgetSkin());
    }

    /** Applying the built-in skin resets it only when a custom skin is in use. */
    public static boolean shouldResetOrgSkin() {
        return isCustomSkinActive();
    }

    public static boolean needResetDefaultSkin() {
        return isCustomSkinActive();
    }

    public static int getWidgetBackground() {
        return getInt(KEY_WIDGET_BACKGROUND, 0);
    }

    public static void setWidgetBackground(int index) {
        putInt(KEY_WIDGET_BACKGROUND, index);
    }

    /** Background of the built-in skin's widgets. */
    public static int getOrgWidgetBackground() {
        return getInt(KEY_ORG_WIDGET_BACKGROUND, 0);
    }

    public static void setOrgWidgetBackground(int index) {
        putInt(KEY_ORG_WIDGET_BACKGROUND, index);
    }

    public static void setTransparentBackground(boolean transparent) {
        putBoolean(KEY_TRANSPARENT_BACKGROUND, transparent);
    }

    /** True when the built-in skin's widgets are drawn without a background. */
    public static boolean isTransparentBackground() {
        return getBoolean(KEY_TRANSPARENT_BACKGROUND, false);
    }

    public static boolean getClockAnimationEnable() {
        return getBoolean(KEY_CLOCK_ANIMATION_ENABLE, true);
    }

    public static void setClockAnimationEnable(boolean enable) {
        putBoolean(KEY_CLOCK_ANIMATION_ENABLE, enable);
    }

    /** Index into the clock animation entries (0–3). */
    public static int getClockAnimationType() {
        return getInt(KEY_CLOCK_ANIMATION_TYPE, 3);
    }

    public static void setClockAnimationType(int type) {
        putInt(KEY_CLOCK_ANIMATION_TYPE, type);
    }

    /** Puts the built-in skin's background and every widget hot area back to default. */
    public static void resetWidgetSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove(KEY_ORG_WIDGET_BACKGROUND);
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(HOT_AREA_APP_PREFIX) || key.startsWith(HOT_AREA_NAME_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public static SkinInfo getSkinInfo4x2() {
        return sSkinInfo4x2;
    }

    public static void setSkinInfo4x2(SkinInfo skinInfo) {
        sSkinInfo4x2 = skinInfo;
    }

    public static SkinInfo getSkinInfo5x1() {
        return sSkinInfo5x1;
    }

    public static void setSkinInfo5x1(SkinInfo skinInfo) {
        sSkinInfo5x1 = skinInfo;
    }

    /** Set when an upgrade must move the built-in ORGF skin files to "skinORGF". */
    public static boolean isOrgfSkinPending() {
        return getBoolean(KEY_ORGF_SKIN_PENDING, false);
    }

    public static void setOrgfSkinPending(boolean pending) {
        putBoolean(KEY_ORGF_SKIN_PENDING, pending);
    }

    // Widget hot areas: each area of a widget size ("4x1", "4x2") holds "package|class" of the
    // app it opens and the name shown for it.

    private static String hotAreaAppKey(int index, String size) {
        return HOT_AREA_APP_PREFIX + size + "_" + index;
    }

    private static String hotAreaNameKey(int index, String size) {
        return HOT_AREA_NAME_PREFIX + size + "_" + index;
    }

    /** "package|class" of the app a widget hot area opens, "default|default" for its built-in action. */
    public static String getHotAreaPackage(int index, String size) {
        return getString(hotAreaAppKey(index, size), DEFAULT_HOT_AREA_APP);
    }

    public static void setHotAreaPackage(String app, int index, String size) {
        putString(hotAreaAppKey(index, size), app);
    }

    public static String getHotAreaName(int index, String size) {
        return getString(hotAreaNameKey(index, size), "");
    }

    public static void setHotAreaName(String name, int index, String size) {
        putString(hotAreaNameKey(index, size), name);
    }

    public static String getCustomApp(int index, String size) {
        return getHotAreaPackage(index, size);
    }

    public static void setCustomApp(String app, int index, String size) {
        setHotAreaPackage(app, index, size);
    }

    public static void setCustomAppName(String name, int index, String size) {
        setHotAreaName(name, index, size);
    }

    public static String getWidgetAppClass(int index, String size) {
        return getHotAreaPackage(index, size);
    }

    public static void setWidgetAppClass(String app, int index, String size) {
        setHotAreaPackage(app, index, size);
    }

    public static String getWidgetAppName(int index, String size) {
        return getHotAreaName(index, size);
    }

    public static void setWidgetAppName(String name, int index, String size) {
        setHotAreaName(name, index, size);
    }

    // ------------------------------------------------------------------ skin shop

    /** Comma-separated skin packages whose files were copied into the skin directory. */
    public static String getAppliedSkinPackages() {
        return getString(KEY_APPLIED_SKIN_PACKAGES, "");
    }

    public static void setAppliedSkinPackages(String packages) {
        putString(KEY_APPLIED_SKIN_PACKAGES, packages);
    }

    /** Comma-separated names of the skin packages installed on the device. */
    public static String getInstalledSkinPackages() {
        StringBuilder result = new StringBuilder();
        try {
            List<PackageInfo> packages = sContext.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                if (info.packageName != null && info.packageName.startsWith(SKIN_PACKAGE_PREFIX)) {
                    if (result.length() > 0) {
                        result.append(',');
                    }
                    result.append(info.packageName);
                }
            }
        } catch (Exception e) {
            MojiLog.warn(TAG, "installed packages not readable", e);
        }
        return result.toString();
    }

    public static void setSkinChanged(boolean changed) {
        putBoolean(KEY_SKIN_CHANGED, changed);
    }

    /** Opening an installed skin's detail page starts with the skin unchanged. */
    public static void onSkinDetailOpened() {
        setSkinChanged(false);
    }

    public static void setSkinListChanged(boolean changed) {
        putBoolean(KEY_SKIN_LIST_CHANGED, changed);
    }

    public static void setSkinInstalled(boolean installed) {
        putBoolean(KEY_SKIN_INSTALLED, installed);
    }

    /** Total number of skins the skin list reported. */
    public static void setSkinCount(int count) {
        putInt(KEY_SKIN_COUNT, count);
    }

    /** Warn before loading the skin list over a mobile connection. */
    public static boolean isSkinListWarningEnabled() {
        return getBoolean(KEY_SKIN_LIST_WARNING, true);
    }

    public static void setSkinListWarningEnabled(boolean enabled) {
        putBoolean(KEY_SKIN_LIST_WARNING, enabled);
    }

    public static int getLocalSkinType() {
        return getInt(KEY_LOCAL_SKIN_TYPE, 0);
    }

    /** Number of bought skins as the shop reported it; "" while nothing was bought or reported. */
    public static String getYetBuyCount() {
        return getString(KEY_YET_BUY_COUNT, "");
    }

    public static boolean isAuthorLoved(int authorId) {
        return getBoolean(KEY_AUTHOR_LOVED + authorId, false);
    }

    public static void setAuthorLoved(int authorId, boolean loved) {
        putBoolean(KEY_AUTHOR_LOVED + authorId, loved);
    }

    // ------------------------------------------------------------------ account

    public static String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public static void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public static String getUid() {
        return getUserId();
    }

    public static String getSnsId() {
        return getString(KEY_SNS_ID, "");
    }

    /** The signed-in SNS user as far as this device knows it; empty fields when signed out. */
    public static com.dradenix.moweather.data.liveview.SnsUserInfo getSnsUserInfo() {
        com.dradenix.moweather.data.liveview.SnsUserInfo info = new com.dradenix.moweather.data.liveview.SnsUserInfo();
        info.snsId = getSnsId();
        info.nickName = getString(KEY_SNS_NICK_NAME, "");
        info.faceImageUrl = getString(KEY_SNS_FACE_URL, "");
        info.loginType = getString(KEY_SNS_LOGIN_TYPE, String.valueOf(com.dradenix.moweather.common.SnsType.Moji.ordinal()));
        return info;
    }

    /** Keeps the user who signed in (snsId, nickname, face, login type); clearSnsAccount forgets it. */
    public static void setSnsUserInfo(com.dradenix.moweather.data.liveview.SnsUserInfo info) {
        prefs().edit().putString(KEY_SNS_ID, info.snsId).putString(KEY_SNS_NICK_NAME, info.nickName)
                .putString(KEY_SNS_FACE_URL, info.faceImageUrl).putString(KEY_SNS_LOGIN_TYPE, info.loginType).commit();
    }

    public static String getSessionId() {
        return getString(KEY_SESSION_ID, "");
    }

    /**
     * Keeps the SNS account a login answered (the JSON calls send snsid and sid in "common");
     * empty values log out.
     */
    public static void setSnsSession(String snsId, String sessionId, String nickName, String faceUrl) {
        putString(KEY_SNS_ID, snsId);
        putString(KEY_SESSION_ID, sessionId);
        putString(KEY_SNS_NICK_NAME, nickName);
        putString(KEY_SNS_FACE_URL, faceUrl);
    }

    public static boolean hasSession() {
        return !isEmpty(getSessionId());
    }

    /** Signing out forgets the SNS account and its session. */
    public static void clearSnsAccount() {
        remove(KEY_SNS_ID, KEY_SNS_NICK_NAME, KEY_SNS_FACE_URL, KEY_SNS_LOGIN_TYPE, KEY_SESSION_ID);
    }

    /** Logged in with an SNS account. */
    public static boolean isSnsLogin() {
        return !isEmpty(getSnsId());
    }

    public static boolean isLoggedIn() {
        return isSnsLogin();
    }

    public static boolean isLogin() {
        return isSnsLogin();
    }

    /** Comments need an account. */
    public static boolean isCommentAllowed() {
        return isSnsLogin();
    }

    public static boolean isCommentEnabled() {
        return isSnsLogin();
    }

    /** Praising a photo needs an account. */
    public static boolean canPraise() {
        return isSnsLogin();
    }

    /** Registration id of the push service, "" before registration. */
    public static String getPushId() {
        return getString(KEY_PUSH_ID, "");
    }

    /** Weather character chosen by the user; 0 is the default character. */
    public static int getAvatarId() {
        return getInt(KEY_AVATAR_ID, 0);
    }

    public static int getCharacterId() {
        return getAvatarId();
    }

    // ------------------------------------------------------------------ runs and versions

    /** First run until a city has been saved. */
    public static boolean isFirstRun() {
        return !WeatherData.isSetCity();
    }

    public static void setLastSplashTime(long time) {
        putLong(KEY_LAST_SPLASH_TIME, time);
    }

    /**
     * Days the app was used; it doubles as the widget alert state: -1 means never remind again,
     * -2 remind later.
     */
    public static int getAppRunCount() {
        return getInt(KEY_APP_RUN_COUNT, 0);
    }

    public static void setAppRunCount(int count) {
        putInt(KEY_APP_RUN_COUNT, count);
    }

    public static int getWidgetAlertState() {
        return getAppRunCount();
    }

    public static void setWidgetAlertState(int state) {
        setAppRunCount(state);
    }

    /** Day ("MMdd") of the last counted run, null before the first one. */
    public static String getLastRunDate() {
        return getString(KEY_LAST_RUN_DATE, null);
    }

    public static void setLastRunDate(String date) {
        putString(KEY_LAST_RUN_DATE, date);
    }

    /** Days in a row the app was opened. */
    public static int getOpenAppDays() {
        return getInt(KEY_OPEN_APP_DAYS, 0);
    }

    public static void setOpenAppDays(int days) {
        putInt(KEY_OPEN_APP_DAYS, days);
    }

    public static String getLastOpenDay() {
        return getString(KEY_LAST_OPEN_DAY, "");
    }

    public static void setLastOpenDay(String day) {
        putString(KEY_LAST_OPEN_DAY, day);
    }

    /** Version code saved by the package receiver, 0 before the first upgrade. */
    public static int getSavedVersion() {
        return getInt(KEY_SAVED_VERSION, 0);
    }

    public static void setSavedVersion(int version) {
        putInt(KEY_SAVED_VERSION, version);
    }

    public static int getHuangliVersion() {
        return getInt(KEY_HUANGLI_VERSION, 0);
    }

    public static void setPraisedVersion(long version) {
        putLong(KEY_PRAISED_VERSION, version);
    }

    /** Records the version whose tutorial was finished. */
    public static void logEvent(long version) {
        putLong(KEY_TUTORIAL_VERSION, version);
    }

    /** The first overflow help shows once per app version. */
    public static boolean shouldShowOverflowHelp1() {
        return getLong(KEY_OVERFLOW_HELP1_VERSION, 0L) < VERSION_CODE;
    }

    public static void markOverflowHelp1Shown(long version) {
        putLong(KEY_OVERFLOW_HELP1_VERSION, version);
    }

    public static boolean shouldShowOverflowHelp3() {
        return getLong(KEY_OVERFLOW_HELP3_VERSION, 0L) < VERSION_CODE;
    }

    public static void markOverflowHelp3Shown(long version) {
        putLong(KEY_OVERFLOW_HELP3_VERSION, version);
    }

    public static void setUpdateNotified(boolean notified) {
        putBoolean(KEY_UPDATE_NOTIFIED, notified);
    }

    /** Version code of the newest update the user was told about, 0 when none. */
    public static long getNotifiedVersionCode() {
        return getLong(KEY_NOTIFIED_VERSION_CODE, 0L);
    }

    public static void setNewVersionInstalled(boolean installed) {
        putBoolean(KEY_NEW_VERSION_INSTALLED, installed);
    }

    /**
     * True once after a new version was installed: reading it clears it, so only the first start
     * after the upgrade sees it.
     */
    public static boolean isVersionUpdated() {
        boolean updated = getBoolean(KEY_NEW_VERSION_INSTALLED, false);
        if (updated) {
            putBoolean(KEY_NEW_VERSION_INSTALLED, false);
        }
        return updated;
    }

    /** After an upgrade the update notices of the old version no longer apply. */
    public static void clearUpgradeState() {
        remove(KEY_NOTIFIED_VERSION_CODE, KEY_PENDING_DOWNLOAD);
    }

    /** "…/id/…/type" of an app download waiting for its install, "" when none. */
    public static String getPendingDownload() {
        return getString(KEY_PENDING_DOWNLOAD, "");
    }

    public static void setPendingDownload(String download) {
        if (download == null) {
            remove(KEY_PENDING_DOWNLOAD);
        } else {
            putString(KEY_PENDING_DOWNLOAD, download);
        }
    }

    /** Records when a package was last installed on the device. */
    public static void markPackageAdded() {
        putLong(KEY_PACKAGE_ADDED_TIME, System.currentTimeMillis());
    }

    public static boolean isAlarmsInitialized() {
        return getBoolean(KEY_ALARMS_INITIALIZED, false);
    }

    public static void setAlarmsInitialized(boolean initialized) {
        putBoolean(KEY_ALARMS_INITIALIZED, initialized);
    }

    public static void setStatusBarHeight(int height) {
        putInt(KEY_STATUS_BAR_HEIGHT, height);
    }

    public static int getStatusBarHeight() {
        return getInt(KEY_STATUS_BAR_HEIGHT, 0);
    }

    /** Height of the main screen's tab indicator in pixels. */
    public static float getIndicatorHeight() {
        return sContext.getResources().getDimension(R.dimen.main_tab_height);
    }

    /**
     * Portrait screen size as the skin files name it, short side first: e.g. "480*800".
     */
    public static String getScreenResolution() {
        DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        return shortSide + "*" + longSide;
    }

    public static void setAnimationReady(boolean ready) {
        sAnimationReady = ready;
    }

    /** Set after the first screen-on broadcast; later ones refresh the widgets. */
    public static boolean getScreenOnFlag() {
        return getBoolean(KEY_SCREEN_ON_FLAG, false);
    }

    public static void setScreenOnFlag(boolean flag) {
        putBoolean(KEY_SCREEN_ON_FLAG, flag);
    }

    public static boolean shouldKillProcessOnExit() {
        return getBoolean(KEY_KILL_PROCESS_ON_EXIT, false);
    }

    /** Show the "installed on SD card" notice until the user turns it off. */
    public static boolean isShowSdNotice() {
        return getBoolean(KEY_SHOW_SD_NOTICE, true);
    }

    public static void setShowSdNotice(boolean show) {
        putBoolean(KEY_SHOW_SD_NOTICE, show);
    }

    public static boolean isSdCheckSkipped() {
        return !isShowSdNotice();
    }

    // ------------------------------------------------------------------ messages, popups, badges

    /** 1: the skin badge shows new operation messages. */
    public static int getBadgeMode() {
        return getInt(KEY_BADGE_MODE, 1);
    }

    public static int getBadgeNum(MessageEvent.TYPE type) {
        return getInt(KEY_BADGE + type.name(), 0);
    }

    public static int getNewMessageNum() {
        return getInt(KEY_NEW_MESSAGE_NUM, 0);
    }

    public static void setMessageCount(int count) {
        putInt(KEY_NEW_MESSAGE_NUM, count);
    }

    public static void resetNewMessageNum() {
        remove(KEY_NEW_MESSAGE_NUM);
    }

    /** Time stamp of the newest operation message. */
    public static long getLastMessageTime() {
        return getLong(KEY_LAST_MESSAGE_TIME, 0L);
    }

    public static void setMessageTimestamp(long timestamp) {
        putLong(KEY_LAST_MESSAGE_TIME, timestamp);
    }

    public static void resetLastMessageTime() {
        remove(KEY_LAST_MESSAGE_TIME);
    }

    /** Time stamp of the newest operation message the user read. */
    public static long getLastReadTime() {
        return getLong(KEY_LAST_READ_TIME, 0L);
    }

    public static void setMessageFetchTime(String time) {
        putString(KEY_MESSAGE_FETCH_TIME, time);
    }

    public static void resetMessageFetchTime() {
        remove(KEY_MESSAGE_FETCH_TIME);
    }

    public static void setPopupShow(int show) {
        putInt(KEY_POPUP_SHOW, show);
    }

    public static void setPopupProbability(int probability) {
        putInt(KEY_POPUP_PROBABILITY, probability);
    }

    public static void setPopupConfigDate(String date) {
        putString(KEY_POPUP_CONFIG_DATE, date);
    }

    public static void clearPopupConfig() {
        remove(KEY_POPUP_SHOW, KEY_POPUP_PROBABILITY, KEY_POPUP_CONFIG_DATE);
    }

    public static void resetPopupCount() {
        remove(KEY_POPUP_COUNT);
    }

    public static void setNewFeedbackCount(int count) {
        putInt(KEY_NEW_FEEDBACK_COUNT, count);
    }

    public static void setLastFeedId(String feedId) {
        putString(KEY_LAST_FEED_ID, feedId);
    }

    /** The first error log upload asks the user first. */
    public static boolean isFirstSendLog() {
        return getBoolean(KEY_FIRST_SEND_LOG, true);
    }

    public static void setFirstSendLog(boolean first) {
        putBoolean(KEY_FIRST_SEND_LOG, first);
    }

    /** Newest feedback messages of the last visit, shown while offline; empty when none. */
    public static List<FeedBackData> getFeedBackCache() {
        return readFeedBack(KEY_FEEDBACK_CACHE);
    }

    public static void saveFeedBackCache(List<FeedBackData> items) {
        writeFeedBack(KEY_FEEDBACK_CACHE, items);
    }

    /** Feedback messages still sending or failed when the screen was left; empty when none. */
    public static List<FeedBackData> getUnsentFeedBack() {
        return readFeedBack(KEY_UNSENT_FEEDBACK);
    }

    public static void saveUnsentFeedBack(List<FeedBackData> items) {
        writeFeedBack(KEY_UNSENT_FEEDBACK, items);
    }

    // Feedback lists are stored as a JSON array of the messages' fields.
    private static List<FeedBackData> readFeedBack(String key) {
        List<FeedBackData> items = new ArrayList<FeedBackData>();
        String json = getString(key, null);
        if (isEmpty(json)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                FeedBackData item = JsonUtils.fromJson(array.getJSONObject(i).toString(), FeedBackData.class);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            MojiLog.warn(TAG, "stored feedback not readable: " + key, e);
        }
        return items;
    }

    private static void writeFeedBack(String key, List<FeedBackData> items) {
        JSONArray array = new JSONArray();
        try {
            for (FeedBackData item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            MojiLog.warn(TAG, "feedback not stored: " + key, e);
            return;
        }
        putString(key, array.toString());
    }

    /** Score (0–3) of a weather server domain. */
    public static void saveDomainScore(String domain, int score) {
        putInt(KEY_DOMAIN_SCORE + domain, score);
    }
}
