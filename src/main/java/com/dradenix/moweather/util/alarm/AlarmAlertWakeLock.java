/*
 * Holds one wake lock for voice alarms in a static field that both acquire methods and release
 * share, all synchronized on the class. A call to acquire while a lock is held does nothing, so
 * the first lock's kind wins. Each lock has a timeout, so it lapses even if release is never
 * called.
 */
package com.dradenix.moweather.util.alarm;

import android.content.Context;
import android.os.PowerManager;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * 闹钟唤醒锁：keeps the device awake while a voice alarm is shown and played. One lock at a time;
 * it ends by release() or at the latest after a few minutes.
 */
public final class AlarmAlertWakeLock {

    private static final String TAG = "AlarmAlertWakeLock";

    /** Longest time a lock is held if release() never comes */
    private static final long MAX_HOLD_TIME = 5 * 60 * 1000L;

    /**
     * Null before the first acquire and after release; it can still be set but no longer held once
     * its timeout has run out.
     */
    private static PowerManager.WakeLock sWakeLock;

    private AlarmAlertWakeLock() {
    }

    /**
     * 点亮屏幕并保持唤醒
     */
    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        acquire(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE);
    }

    /**
     * 保持CPU唤醒
     */
    public static synchronized void acquireCpuWakeLock(Context context) {
        acquire(context, PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE);
    }

    /**
     * 释放唤醒锁
     */
    public static synchronized void release() {
        if (sWakeLock != null) {
            // A lock that already lapsed by its timeout is not released again, because releasing
            // an unheld lock throws.
            if (sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = null;
            MojiLog.debug(TAG, "released");
        }
    }

    private static void acquire(Context context, int flags) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(flags, "moweather:VoiceAlarm");
        // The system lets the lock go by itself after MAX_HOLD_TIME, five minutes, if release has
        // not come first.
        sWakeLock.acquire(MAX_HOLD_TIME);
        MojiLog.debug(TAG, "acquired " + flags);
    }
}
