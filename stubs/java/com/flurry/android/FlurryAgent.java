// Stand-in for the Flurry analytics SDK (old API with onStartSession(Context, String)), which no
// registry serves in that form. Only what the app uses is here. Events are kept in a short list in
// memory and written to the log; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    /** the list keeps only the latest events */
    private static final int MAX_EVENTS = 100;
    private static final List<String> events = new ArrayList<String>();

    /** a screen starts; the API key is not used */
    public static void onStartSession(Context context, String apiKey) {
        record("start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        record("end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        record(eventId);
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
