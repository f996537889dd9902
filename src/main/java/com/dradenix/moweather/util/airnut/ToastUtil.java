/*
 * Shows short messages as toasts, at most one at a time. Every entry point ends in replace, which
 * cancels the toast still showing and makes the new one. Calls made off the main thread are posted
 * to the main looper first, so the shared current toast is only touched on the main thread.
 */
package com.dradenix.moweather.util.airnut;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示工具
 * <p>
 * One toast at a time: a new message replaces the one still on screen instead of queueing behind
 * it. Safe to call from any thread.
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread first loads
     * this class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The toast last shown, kept only so the next call can cancel it.
     */
    private static Toast current;

    private ToastUtil() {
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        // Already on the main thread, so the toast is shown at once instead of waiting behind
        // other posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replace(context, text, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    replace(context, text, duration);
                }
            });
        }
    }

    /**
     * Shows text over the activity; nothing is shown once it is finishing.
     */
    public static void show(final Activity activity, final String text, final int duration) {
        // This check runs on the calling thread, before anything is handed to the UI thread.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                replace(activity, text, duration);
            }
        });
    }

    private static void replace(Context context, String text, int duration) {
        if (current != null) {
            current.cancel();
        }
        // The application context keeps the toast from holding on to an activity.
        current = Toast.makeText(context.getApplicationContext(), text, duration);
        current.show();
    }
}
