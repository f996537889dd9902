/*
 * Static helpers over one private SharedPreferences file, fetched again on every call through the
 * context from Gl.Ct(). A list's JSON is stored under its key, and its start and end under the key
 * plus "_start" and "_end", so the three values for one list always share a prefix.
 */
package com.dradenix.moweather.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片流缓存
 * <p>
 * The photo waterfall's cache: the last page of each list (its JSON) and where that page starts
 * and ends, by list key. Sign-in state is the main version's.
 */
public class AppPrefs {

    private static SharedPreferences prefs() {
        return Gl.Ct().getSharedPreferences("waterfall_cache", Context.MODE_PRIVATE);
    }

    public static String getWaterfallCache(String key) {
        // A list with nothing stored gives the empty string, not null.
        return prefs().getString(key, "");
    }

    public static void setWaterfallCache(String key, String json) {
        // commit writes synchronously, so the calling thread waits until the value is on disk.
        prefs().edit().putString(key, json).commit();
    }

    public static int getWaterfallCacheStart(String key) {
        // 0 when nothing is stored, and the same holds for the end value.
        return prefs().getInt(key + "_start", 0);
    }

    public static void saveWaterfallCacheStart(String key, int start) {
        prefs().edit().putInt(key + "_start", start).commit();
    }

    public static int getWaterfallCacheEnd(String key) {
        return prefs().getInt(key + "_end", 0);
    }

    public static void saveWaterfallCacheEnd(String key, int end) {
        prefs().edit().putInt(key + "_end", end).commit();
    }

    public static boolean isSnsLogin() {
        // Reads the main version's Gl, not the Gl of the same name in this package.
        return com.dradenix.moweather.Gl.isSnsLogin();
    }
}
