/*
 * Runs once as a background task. doInBackground builds two lists kept index for index, one of
 * labels and one of values; onPostExecute stores them as arrays and calls back.
 */
package com.dradenix.moweather.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 异步加载应用列表
 * <p>
 * Loads the choices of the widget hot-area screen off the main thread: first the built-in ones
 * (R.array.widget_hotarea_default_name / widget_hotarea_default_package: default action, voice
 * alarm, clock, calendar, update now, change city), then every launcher app of the device sorted
 * by name, as "package|class". When LoadAppCallback.onAppsLoaded() is called (on the main
 * thread), getAppMap() holds them as parallel arrays under "NAME" and "PACKAGE".
 */
public class AsyncLoadAppList extends MojiAsyncTask<Void, Void, HashMap<String, CharSequence[]>> {

    private static final String TAG = "AsyncLoadAppList";

    /** 应用列表加载完成回调 */
    public interface LoadAppCallback {
        void onAppsLoaded();
    }

    private final Context context;
    private final LoadAppCallback callback;
    /**
     * Written only by onPostExecute, so readers must wait for the callback.
     */
    private HashMap<String, CharSequence[]> appMap;

    public AsyncLoadAppList(Context context, LoadAppCallback callback) {
        // Only the application context is kept, so the task holds no activity through it.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** Names and "package|class" values of the choices; null until loaded */
    public HashMap<String, CharSequence[]> getAppMap() {
        return appMap;
    }

    @Override
    protected HashMap<String, CharSequence[]> doInBackground(Void... params) {
        // Both default arrays must have the same length, or every later name would pair with the
        // wrong value.
        List<CharSequence> names = new ArrayList<CharSequence>(
                Arrays.asList(context.getResources().getStringArray(R.array.widget_hotarea_default_name)));
        List<CharSequence> packages = new ArrayList<CharSequence>(
                Arrays.asList(context.getResources().getStringArray(R.array.widget_hotarea_default_package)));
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        // Sorted by the label the device shows, so the apps follow the built-in choices in
        // alphabetical order.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo app : apps) {
            names.add(app.loadLabel(pm).toString().trim());
            // The value names the exact activity: its package and its launcher class joined by
            // '|'.
            packages.add(app.activityInfo.packageName + "|" + app.activityInfo.name);
        }
        MojiLog.debug(TAG, apps.size() + " launcher apps");
        HashMap<String, CharSequence[]> map = new HashMap<String, CharSequence[]>();
        // Index i of NAME is the label of index i of PACKAGE.
        map.put("NAME", names.toArray(new CharSequence[names.size()]));
        map.put("PACKAGE", packages.toArray(new CharSequence[packages.size()]));
        return map;
    }

    @Override
    protected void onPostExecute(HashMap<String, CharSequence[]> result) {
        appMap = result;
        // A null callback is allowed; the result is stored either way.
        if (callback != null) {
            callback.onAppsLoaded();
        }
    }
}
