/*
 * Tells whether a piece of user input is a single e-mail address by trimming it and matching it
 * against the platform's address pattern.
 */
package com.dradenix.moweather.util;

import android.util.Patterns;

/**
 * 输入校验工具
 */
public class ValidateUtils {

    private ValidateUtils() {
    }

    /**
     * True when the whole text, trimmed, is one e-mail address.
     */
    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
