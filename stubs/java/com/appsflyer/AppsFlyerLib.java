// Stand-in for the AppsFlyer install-tracking SDK; the main version calls its ProGuard names, which
// no published version has, the older SplashActivity its plain names. Only what the app uses is
// here. Events are kept in a short list in memory and written to the log; nothing is sent anywhere.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    /** the list keeps only the latest events */
    private static final int MAX_EVENTS = 100;
    private static final List<String> events = new ArrayList<String>();

    /** sendTracking: an app launch */
    public static void a(Context context) {
        record("launch " + context.getPackageName());
    }

    /** sendDeepLinkData: the activity the app was opened with, and the link it carried */
    public static void d(Activity activity) {
        String link = activity.getIntent() != null ? activity.getIntent().getDataString() : null;
        record("open " + activity.getClass().getSimpleName() + (link != null ? " " + link : ""));
    }

    private static String devKey;
    private static String userId;

    /** the developer key that launches are reported under */
    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    /** the app's own id of this user, reported with each launch */
    public static void setAppUserId(String id) {
        userId = id;
    }

    /** an app launch, under the key and user set before */
    public static void sendTracking(Context context) {
        record("launch " + context.getPackageName() + " key=" + devKey + " user=" + userId);
    }

    /** the recorded events, oldest first */
    public static synchronized List<String> getRecordedEvents() {
        return new ArrayList<String>(events);
    }

    private static synchronized void record(String event) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
        Log.d(TAG, event);
    }
}
