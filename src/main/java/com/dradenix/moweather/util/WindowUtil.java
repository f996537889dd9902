/*
 * Puts a window into sticky immersive mode by setting system UI flags on its decor view.
 */
package com.dradenix.moweather.util;

import android.view.View;

/**
 * 窗口工具
 */
public class WindowUtil {

    private WindowUtil() {
    }

    /**
     * Hides the status and navigation bars of the window that owns decorView; they come back for
     * a moment when the user swipes from an edge. Content is laid out as if the bars were gone, so
     * it does not jump when they show.
     */
    public static void hide(View decorView) {
        // The LAYOUT_ flags size the content as if both bars were always hidden; HIDE_NAVIGATION
        // and FULLSCREEN do the hiding, and IMMERSIVE_STICKY makes an edge swipe show the bars
        // only briefly instead of clearing these flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
