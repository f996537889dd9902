/*
 * Holds a keyguard lock and a screen wake lock, both created once from the application context and
 * shared through getInstance. A flag guards the keyguard calls so that repeated disables or
 * reenables do not pile up. The screen lock is acquired with a timeout and released only while
 * held. Every method is synchronized on the single instance.
 */
package com.dradenix.moweather.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * 键盘锁和亮屏管理
 * <p>
 * Lifts the keyguard and keeps the screen bright while a voice alarm shows over it; one instance
 * for the app. disableKeyguard is undone by reenableKeyguard, acquireScreenOn by releaseScreenOn
 * (or at the latest after a minute). Needs the DISABLE_KEYGUARD and WAKE_LOCK permissions.
 */
public class KeyguardMgr {

    private static final String TAG = KeyguardMgr.class.getSimpleName();

    /** Longest time the screen is kept on if releaseScreenOn never comes */
    private static final long MAX_SCREEN_ON_TIME = 60 * 1000L;

    private static KeyguardMgr instance;

    private final KeyguardManager.KeyguardLock keyguardLock;
    private final PowerManager.WakeLock screenLock;
    /**
     * Whether disableKeyguard is in effect; the guards use it so that only the first disable, and
     * the first reenable after it, reach the lock.
     */
    private boolean keyguardDisabled;

    /**
     * Both locks are made once here, from the system services of the context that getInstance
     * passes in.
     */
    @SuppressWarnings("deprecation")
    private KeyguardMgr(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock(TAG);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on when the lock is acquired and keep it lit briefly after
        // release, so the display does not go dark the instant the lock is let go.
        screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "moweather:VoiceAlarmScreen");
        // Not reference counted, so one release ends any number of acquires and callers need not
        // balance them.
        screenLock.setReferenceCounted(false);
    }

    public static synchronized KeyguardMgr getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only its application context, which
            // outlives every activity; contexts passed later are ignored.
            instance = new KeyguardMgr(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 禁用键盘锁
     */
    public synchronized void disableKeyguard() {
        if (!keyguardDisabled) {
            keyguardLock.disableKeyguard();
            keyguardDisabled = true;
            MojiLog.debug(TAG, "keyguard disabled");
        }
    }

    /**
     * 恢复键盘锁
     */
    public synchronized void reenableKeyguard() {
        if (keyguardDisabled) {
            keyguardLock.reenableKeyguard();
            keyguardDisabled = false;
            MojiLog.debug(TAG, "keyguard reenabled");
        }
    }

    /**
     * 点亮屏幕并保持
     */
    public synchronized void acquireScreenOn() {
        // The timeout releases the lock by itself after MAX_SCREEN_ON_TIME, which is 60000 ms.
        screenLock.acquire(MAX_SCREEN_ON_TIME);
    }

    /**
     * 释放亮屏
     */
    public synchronized void releaseScreenOn() {
        // After the timeout, or when nothing was acquired, the lock is no longer held and the
        // release is skipped.
        if (screenLock.isHeld()) {
            screenLock.release();
        }
    }
}
