// Stand-in for the Umeng analytics SDK (old API with the 3-argument onResume), which no registry
// serves in that form. Only what the app uses is here. Events are kept in a short list in memory
// and written to the log; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    /** the list keeps only the latest events */
    private static final int MAX_EVENTS = 100;
    private static final List<String> events = new ArrayList<String>();

    /** a page of the app comes to the front */
    public static void onResume(Context context, String appKey, String channel) {
        // appKey is ignored here; the Umeng SDK uses it to identify the app whose statistics it
        // uploads.
        record("resume " + context.getClass().getSimpleName() + " channel=" + channel);
    }

    /** the page leaves the front */
    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    /** an event with one value, e.g. a duration or a setting */
    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + "=" + label);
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
