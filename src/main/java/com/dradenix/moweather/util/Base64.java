/*
 * A thin wrapper over android.util.Base64 that only encodes; flags 2, NO_WRAP, gives one line
 * without newlines.
 */
package com.dradenix.moweather.util;

/**
 * Base64编码
 * <p>
 * Encoding only; a() takes the flags of android.util.Base64 (0 = DEFAULT: padded, lines of 76
 * characters, each ending in a newline).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Encodes input to Base64 text.
     */
    public static String a(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
