/*
 * Static getters and setters for this generation's settings. Most hand on to
 * com.dradenix.moweather.Gl one to one. A few translate between this generation's values and the
 * main version's (units, widget background). The rest keep keys of their own in the main Gl's
 * preferences. Nothing is cached, so every read is fresh, and every local write uses commit, which
 * blocks until written. Plain Gl here means this package's Gl, used for Ct(); the fully qualified
 * name means the main version's.
 */
package com.dradenix.moweather.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.settings.UnitActivity.UnitType;
import com.dradenix.moweather.sns.auth.ShareAuthStore;

/**
 * 设置存储
 * <p>
 * The older generation's settings. A setting the main version also has is the main version's
 * stored value, read and written through {@link com.dradenix.moweather.Gl}, so a change on either
 * side shows on the other. Settings only this generation has are kept in the same settings file.
 */
public class StatusBarUtil {

    /**
     * Keys kept only by this generation. Renaming one loses whatever was saved under the old name.
     */
    private static final String KEY_DISPLAY_LANGUAGE = "display_language";
    private static final String KEY_FIRST_LOCATING = "first_locating";
    private static final String KEY_FIRST_TUTORIAL = "first_tutorial";
    private static final String KEY_SUPER_USER = "sns_super_user";
    private static final String KEY_SNS_MOJI_ACCOUNT = "sns_moji_account";
    private static final String KEY_NEW_COMMENT_COUNT = "sns_new_comment_count";
    private static final String KEY_NEW_FANS_COUNT = "sns_new_fans_count";
    private static final String KEY_NEW_MSG_COUNT = "sns_new_msg_count";
    private static final String KEY_NEW_NOTIFICATION_COUNT = "sns_new_notification_count";
    private static final String KEY_NEW_PRAISE_COUNT = "sns_new_praise_count";

    private static SharedPreferences prefs() {
        // The same preferences object the main version uses, so these keys share its namespace.
        return com.dradenix.moweather.Gl.prefs();
    }

    private static String getCount(String key) {
        // The counts are stored as strings and read as "0" when never saved.
        return prefs().getString(key, "0");
    }

    // ------------------------------------------------------------------ widgets and skin

    public static boolean getClockAimationEnable() {
        // Getter and setter both go straight to the main version's clock animation switch.
        return com.dradenix.moweather.Gl.getClockAnimationEnable();
    }

    public static void setClockAnimationEnable(boolean enable) {
        com.dradenix.moweather.Gl.setClockAnimationEnable(enable);
    }

    public static int getClockAnimationItem() {
        // The item is the main version's animation type, passed through unchanged.
        return com.dradenix.moweather.Gl.getClockAnimationType();
    }

    public static void setClockAnimationItem(int item) {
        com.dradenix.moweather.Gl.setClockAnimationType(item);
    }

    /**
     * The weather background (0 default, 1 half transparent, 2 transparent) is the main version's
     * widget background of the skin in use, as SkinSettingActivity keeps it: the built-in skin's
     * own choice, its transparent one as the transparent-background flag; another skin's choice.
     */
    public static boolean getORG2UseBlackBkg() {
        // True when the skin's index is 2, or, for the built-in skin, when its transparent flag is
        // set. For example, the built-in skin with index 0 and the flag on counts as transparent.
        return getWidgetUseBackground() == 2
                || !com.dradenix.moweather.Gl.isCustomSkinActive() && com.dradenix.moweather.Gl.isTransparentBackground();
    }

    public static void setORG2UseBlackBkg(boolean transparent) {
        // org is true for the built-in skin, that is, when no custom skin is active.
        boolean org = !com.dradenix.moweather.Gl.isCustomSkinActive();
        // The flag is set only for the built-in skin; turning on transparency under another skin
        // clears it.
        com.dradenix.moweather.Gl.setTransparentBackground(transparent && org);
        if (transparent) {
            // Built-in skin: flag on and index 0. Custom skin: index 2 with the flag off. Either
            // way the getter above then answers true.
            saveWidgetUseBackground(org ? 0 : 2);
        } else if (getWidgetUseBackground() == 2) {
            // Turning transparency off resets only an index of 2; 1 (half transparent) is kept.
            saveWidgetUseBackground(0);
        }
    }

    public static int getWidgetUseBackground() {
        // Which stored index is read depends on the skin active at call time, so switching skins
        // switches the value seen.
        return com.dradenix.moweather.Gl.isCustomSkinActive() ? com.dradenix.moweather.Gl.getWidgetBackground()
                : com.dradenix.moweather.Gl.getOrgWidgetBackground();
    }

    public static void saveWidgetUseBackground(int index) {
        if (com.dradenix.moweather.Gl.isCustomSkinActive()) {
            // Written to the same per-skin slot that getWidgetUseBackground reads.
            com.dradenix.moweather.Gl.setWidgetBackground(index);
        } else {
            com.dradenix.moweather.Gl.setOrgWidgetBackground(index);
        }
    }

    public static void saveCurrentSkinDir(String skinId) {
        com.dradenix.moweather.Gl.setSkinId(skinId);
    }

    /** "package|class" of the app a widget hot area opens: the choice the main widgets read. */
    public static String getHotAreaCustomLoaderValue(int index, String size) {
        // index and size pass straight through to the main Gl's per-area keys; this class stores
        // no hot-area values of its own.
        return com.dradenix.moweather.Gl.getHotAreaPackage(index, size);
    }

    public static void saveHotAreaCustomLoaderValue(String app, int index, String size) {
        com.dradenix.moweather.Gl.setHotAreaPackage(app, index, size);
    }

    public static String getHotAreaCustomLoaderName(int index, String size) {
        return com.dradenix.moweather.Gl.getHotAreaName(index, size);
    }

    public static void saveHotAreaCustomLoaderName(String name, int index, String size) {
        com.dradenix.moweather.Gl.setHotAreaName(name, index, size);
    }

    public static int getStatusBarHeight() {
        return com.dradenix.moweather.Gl.getStatusBarHeight();
    }

    public static void setStatusBarHeight(int height) {
        com.dradenix.moweather.Gl.setStatusBarHeight(height);
    }

    // ------------------------------------------------------------------ units, update, notification

    /**
     * The imperial unit of "unit_degree" (°F), "unit_distance" (mi) or "unit_pressure" (inHg),
     * as the main version's unit screen stores it.
     */
    public static boolean getUnit(String unitKey) {
        if ("unit_degree".equals(unitKey)) {
            // Only code 1 counts as imperial; any other stored temperature code reads as false.
            return com.dradenix.moweather.Gl.getTemperatureUnit() == 1;
        } else if ("unit_pressure".equals(unitKey)) {
            // Only 10 counts as imperial; other pressure codes, 8 among them, read as false.
            return com.dradenix.moweather.Gl.getPressureUnit() == 10;
        }
        // Any other key, unit_distance included, is answered from the length symbol. It is true
        // when the stored symbol equals the array's second entry.
        String[] symbols = Gl.Ct().getResources().getStringArray(R.array.units_length_symbol);
        return symbols[1].equals(com.dradenix.moweather.Gl.getSetting(UnitType.Length.name()));
    }

    /** Stores code and symbol together, as the main version's unit screen does. */
    public static void setUnit(String unitKey, boolean imperial) {
        // The symbol and the code are written side by side. Keys other than the three handled here
        // are ignored.
        if ("unit_degree".equals(unitKey)) {
            String[] symbols = Gl.Ct().getResources().getStringArray(R.array.units_temperature_symbol);
            // Symbol index 1 goes with code 1, and index 0 with code 0.
            com.dradenix.moweather.Gl.saveUnitSymbol(UnitType.Temperature.name(), symbols[imperial ? 1 : 0]);
            com.dradenix.moweather.Gl.setTemperatureUnit(imperial ? 1 : 0);
        } else if ("unit_pressure".equals(unitKey)) {
            // pressure codes start at 8 (hPa); 10 is inHg
            String[] symbols = Gl.Ct().getResources().getStringArray(R.array.units_pressure_symbol);
            // Imperial uses the third symbol (index 2) with code 10; metric uses the first with
            // code 8.
            com.dradenix.moweather.Gl.saveUnitSymbol(UnitType.Pressure.name(), symbols[imperial ? 2 : 0]);
            com.dradenix.moweather.Gl.setPressureUnit(imperial ? 10 : 8);
        } else if ("unit_distance".equals(unitKey)) {
            // Distance stores only a symbol and no code, which is why getUnit reads distance back
            // from the symbol.
            String[] symbols = Gl.Ct().getResources().getStringArray(R.array.units_length_symbol);
            com.dradenix.moweather.Gl.saveUnitSymbol(UnitType.Length.name(), symbols[imperial ? 1 : 0]);
        }
    }

    public static boolean isAutoUpdate() {
        return com.dradenix.moweather.Gl.isAutoUpdateEnabled();
    }

    public static void setAutoUpdate(boolean auto) {
        com.dradenix.moweather.Gl.setAutoUpdateEnabled(auto);
    }

    /** Hours between automatic updates. */
    public static float getUpdateInterval() {
        // Kept as a float so that fractions of an hour can be stored, for example 0.5 for every
        // half hour.
        return com.dradenix.moweather.Gl.getUpdateInterval();
    }

    public static void saveUpdateInterval(float hours) {
        com.dradenix.moweather.Gl.setUpdateInterval(hours);
    }

    public static String getUpdateStartTime() {
        // The start and end times pass through unchanged in whatever text form the main Gl stores.
        return com.dradenix.moweather.Gl.getUpdateStartTime();
    }

    public static void saveUpdateStartTime(String time) {
        com.dradenix.moweather.Gl.setUpdateStartTime(time);
    }

    public static String getUpdateEndTime() {
        return com.dradenix.moweather.Gl.getUpdateEndTime();
    }

    public static void saveUpdateEndTime(String time) {
        com.dradenix.moweather.Gl.setUpdateEndTime(time);
    }

    public static boolean getNotifyWeatherSwitch() {
        return com.dradenix.moweather.Gl.isNotifyWeatherEnabled();
    }

    public static void setNotifyWeatherSwitch(boolean on) {
        com.dradenix.moweather.Gl.setNotifyWeatherEnabled(on);
    }

    /** Index into Gl.sLocales; 0 follows the system (the main version has no language choice). */
    public static int getDisplayLanguage() {
        Gl.sLocales[0] = Locale.getDefault(); // the system's language now, not the one the process started in
        // 0 when never saved. Callers index Gl.sLocales with it, so only 0 to 4 are meaningful.
        return prefs().getInt(KEY_DISPLAY_LANGUAGE, 0);
    }

    public static void saveDisplayLanguage(int index) {
        prefs().edit().putInt(KEY_DISPLAY_LANGUAGE, index).commit();
    }

    // ------------------------------------------------------------------ first run, tutorial, locating

    /** The first-run tutorial is due once, on the main version's first run (no city saved). */
    public static boolean getHasRunTutorial() {
        // Due only while both hold: the main version reports its first run, and the local flag,
        // true until saved, has not been cleared.
        return com.dradenix.moweather.Gl.isFirstRun() && prefs().getBoolean(KEY_FIRST_TUTORIAL, true);
    }

    public static void saveHasRunTutorial(boolean due) {
        // Saving false marks the tutorial done, and it stays done even if the main version reports
        // a first run again.
        prefs().edit().putBoolean(KEY_FIRST_TUTORIAL, due).commit();
    }

    /** The tutorial after an upgrade is due once: the main version's "new version installed". */
    public static boolean getReplaceTutorial() {
        // Shares the main version's flag, so clearing it with saveReplaceTutorial(false) clears it
        // there too.
        return com.dradenix.moweather.Gl.isVersionUpdated();
    }

    public static void saveReplaceTutorial(boolean due) {
        com.dradenix.moweather.Gl.setNewVersionInstalled(due);
    }

    public static boolean getIsFirstLocating() {
        // True until saveIsFirstLocation(false) is called.
        return prefs().getBoolean(KEY_FIRST_LOCATING, true);
    }

    public static void saveIsFirstLocation(boolean first) {
        prefs().edit().putBoolean(KEY_FIRST_LOCATING, first).commit();
    }

    // ------------------------------------------------------------------ social account

    /** Signed in means an SNS account is stored, as in the main version. */
    public static boolean isSnsLogin() {
        return com.dradenix.moweather.Gl.isSnsLogin();
    }

    /** Settings are one file read afresh, so other processes see the same state. */
    public static boolean isSnsLogin_otherProcess() {
        // There is no separate path for other processes; this is the same call as isSnsLogin.
        return isSnsLogin();
    }

    /** Signing out forgets the account; signing in is storing the account itself. */
    public static void setIsSnsLogin(boolean login) {
        // setIsSnsLogin(true) changes nothing, since the login state follows from the stored
        // account.
        if (!login) {
            // The same call as resetSnsUserInfo in this package's Gl.
            com.dradenix.moweather.Gl.clearSnsAccount();
        }
    }

    /** The channel's OAuth token (ShareChannel.toString()) is marked expired in ShareAuthStore's token store. */
    public static boolean getIsOauthTokenExpires(String channel) {
        // The flag's key is the channel name plus ShareAuthStore.EXPIRES. A channel with no stored
        // flag counts as not expired.
        return tokens().getBoolean(channel + ShareAuthStore.EXPIRES, false);
    }

    /** Forgets the channel's token. */
    public static void removeBlogOauthToken(String channel) {
        // Removes the token under the channel name and its expiry flag in one commit.
        tokens().edit().remove(channel).remove(channel + ShareAuthStore.EXPIRES).commit();
    }

    private static SharedPreferences tokens() {
        // A separate file from prefs(), named by ShareAuthStore, so these keys never mix with the
        // settings.
        return Gl.Ct().getSharedPreferences(ShareAuthStore.TOKEN_PREFS, Context.MODE_PRIVATE);
    }

    public static void setSuerUser(boolean superUser) {
        prefs().edit().putBoolean(KEY_SUPER_USER, superUser).commit();
    }

    public static String getSnsMojiAccount() {
        // Empty when no account has been saved.
        return prefs().getString(KEY_SNS_MOJI_ACCOUNT, "");
    }

    /** The e-mail of the last Moji account logged in, offered again by the login form. */
    public static void saveSnsMojiAccount(String email) {
        prefs().edit().putString(KEY_SNS_MOJI_ACCOUNT, email).commit();
    }

    public static String getNewCommentCount() {
        // Like every count getter here, it reads through getCount and so gives "0" when nothing
        // was saved.
        return getCount(KEY_NEW_COMMENT_COUNT);
    }

    public static String getNewFansCount() {
        return getCount(KEY_NEW_FANS_COUNT);
    }

    /**
     * Counts are saved as the text given; nothing checks that they are numbers.
     */
    public static void saveNewFansCount(String count) {
        prefs().edit().putString(KEY_NEW_FANS_COUNT, count).commit();
    }

    public static String getNewMsgCount() {
        return getCount(KEY_NEW_MSG_COUNT);
    }

    public static void saveNewMsgCount(String count) {
        prefs().edit().putString(KEY_NEW_MSG_COUNT, count).commit();
    }

    /** The unread messages of each kind, as the profile answers them. */
    public static void saveNewMsgCounts(String comments, String praises, String notifications) {
        // All three counts go into one commit, so readers see either all of the new values or none
        // of them.
        prefs().edit().putString(KEY_NEW_COMMENT_COUNT, comments).putString(KEY_NEW_PRAISE_COUNT, praises)
                .putString(KEY_NEW_NOTIFICATION_COUNT, notifications).commit();
    }

    public static String getNewNotificationCount() {
        return getCount(KEY_NEW_NOTIFICATION_COUNT);
    }

    public static String getNewPraiseCount() {
        return getCount(KEY_NEW_PRAISE_COUNT);
    }
}
