/*
 * Static delegates with no state of their own except the first-run flag and the language tables.
 * Every call goes to com.dradenix.moweather.Gl, so nothing is cached here and each value is read
 * fresh. The language tables are shared, and StatusBarUtil.getDisplayLanguage refreshes their
 * first entry.
 */
package com.dradenix.moweather.common;

import android.content.Context;

import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.util.Util;

import java.util.Locale;

/**
 * 全局变量
 * <p>
 * The older generation's global: each member hands on to the main version's
 * {@link com.dradenix.moweather.Gl}, which holds the context and the settings.
 */
public class Gl {

    /** Set when the camera is started through the empty first-run screen. */
    public static boolean mFirstRunEmptyActivit = false;

    /** Display languages, indexed by StatusBarUtil.getDisplayLanguage(); 0 follows the system. */
    public static Locale[] sLocales = {Locale.getDefault(), Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE, Locale.ENGLISH, Locale.KOREAN};
    /**
     * Parallel to sLocales by index. The first entry is empty because index 0 has no fixed
     * language.
     */
    public static String[] sLanguages = {"", "简体中文", "繁體中文", "English", "한국어"};

    public static Context Ct() {
        // AppPrefs and StatusBarUtil take their context from this call, so they work only once the
        // main Gl's context is available.
        return com.dradenix.moweather.Gl.getAppContext();
    }

    /** Creates the app's folders on external storage. */
    public static void createDirs() {
        // Works through Ct(), so the main Gl's context must already be set.
        Util.prepareStorage(Ct());
    }

    public static String getPartnerID() {
        return com.dradenix.moweather.Gl.getPid();
    }

    /** The id the server gave this install, "" before registration. */
    public static String getRegCode() {
        // Read through the main Gl on every call, so a registration made there shows here at once.
        return com.dradenix.moweather.Gl.getUserId();
    }

    public static String getUmengKey() {
        return com.dradenix.moweather.Gl.getAppKey();
    }

    /**
     * The signed-in user: the main version's SNS user, read afresh on each call (never null; empty
     * fields when signed out), so both generations see one user.
     */
    public static SnsUserInfo getUserInfo() {
        return com.dradenix.moweather.Gl.getSnsUserInfo();
    }

    /** The signed-in user as stored now (getUserInfo caches nothing either). */
    public static SnsUserInfo getUserInfoNoCache() {
        return getUserInfo();
    }

    /** Forgets the signed-in user. */
    public static void resetSnsUserInfo() {
        // The same call that StatusBarUtil.setIsSnsLogin(false) makes.
        com.dradenix.moweather.Gl.clearSnsAccount();
    }
}
