/*
 * Declares a single logging tag and has no methods.
 */
package com.dradenix.moweather.animation.util;

public class BlurUtil {

    private static final String TAG = BlurUtil.class.getSimpleName();
}
