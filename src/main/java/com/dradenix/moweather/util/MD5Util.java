/*
 * Computes the MD5 digest of a string and writes it in hexadecimal, two characters per byte, taken
 * from the HEX table.
 */
package com.dradenix.moweather.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // MD5 yields 16 bytes, so the text is always 32 characters long.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The byte is signed: 0xA5 is -91, and >> 4 gives 0xFFFFFFFA; & 0x0f keeps 10, so
                // 'a' comes first, and the low nibble 5 then gives '5'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset that every Java runtime must support.
            throw new IllegalStateException(e);
        }
    }
}
