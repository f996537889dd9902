/*
 * Parses an HTTP date by trying three patterns in turn and returning the first one that consumes
 * the whole trimmed text. All patterns are read in GMT with English day and month names and strict
 * field checks. Null, or text that no pattern accepts, ends in IllegalArgumentException.
 */
package com.dradenix.moweather.util.http;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP日期解析
 * <p>
 * Reads the date formats HTTP allows in headers such as Last-Modified (RFC 7231 7.1.1.1).
 */
public class HttpDateTime {

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", // RFC 1123: Sun, 06 Nov 1994 08:49:37 GMT
            "EEEE, dd-MMM-yy HH:mm:ss zzz", // RFC 850: Sunday, 06-Nov-94 08:49:37 GMT
            "EEE MMM d HH:mm:ss yyyy", // asctime: Sun Nov  6 08:49:37 1994
    };

    private HttpDateTime() {
    }

    /**
     * Milliseconds since the epoch of an HTTP date.
     *
     * @throws IllegalArgumentException when the text is in none of the HTTP date formats
     */
    public static long parse(String text) {
        if (text != null) {
            String value = text.trim();
            for (String pattern : PATTERNS) {
                // SimpleDateFormat is not thread-safe, so each call gets its own.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // GMT is used for text that carries no zone, as in asctime. The other two patterns
                // read their own zone from the text.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Non-lenient parsing rejects out-of-range fields, such as 32 Nov, instead of
                // rolling them into December.
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(value, position);
                // The parse must reach the end of the text. "Sun, 06 Nov 1994 08:49:37 GMT x"
                // stops before " x", so the index falls short of the length and the next pattern
                // is tried.
                if (date != null && position.getIndex() == value.length()) {
                    return date.getTime();
                }
            }
        }
        throw new IllegalArgumentException("not an HTTP date: " + text);
    }
}
