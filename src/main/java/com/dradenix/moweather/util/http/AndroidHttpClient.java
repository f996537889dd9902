/*
 * Turns an HTTP entity's body into plain bytes according to its Content-Encoding header.
 * getContentStream first handles a missing entity. getUngzippedContent then wraps the raw stream
 * in a gzip or zlib decoder, or returns it unchanged for no encoding or any other one.
 */
package com.dradenix.moweather.util.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * HTTP响应体解压工具
 * <p>
 * The app asks for "Accept-Encoding: gzip,deflate"; these helpers undo the encoding the server
 * chose, so callers always read plain bytes.
 */
public class AndroidHttpClient {

    /**
     * The class has only static helpers and cannot be instantiated.
     */
    private AndroidHttpClient() {
    }

    /**
     * The entity's content, unzipped when its Content-Encoding is gzip or deflate. Null when the
     * entity has no content.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        Header encodingHeader = entity.getContentEncoding();
        if (encodingHeader == null || encodingHeader.getValue() == null) {
            return in;
        }
        // Lower-casing with Locale.US makes "GZIP" match and keeps the result independent of the
        // device language.
        String encoding = encodingHeader.getValue().toLowerCase(Locale.US);
        // contains is used instead of equals, so values such as "x-gzip" also match. When both
        // names appear, gzip wins because it is tested first.
        if (encoding.contains("gzip")) {
            // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
            // really gzip fails here with an IOException.
            return new GZIPInputStream(in);
        }
        if (encoding.contains("deflate")) {
            // HTTP "deflate" is the zlib format (RFC 7230 4.2.2).
            return new InflaterInputStream(in);
        }
        // Identity and unknown encodings pass through unread.
        return in;
    }

    /**
     * Like getUngzippedContent, but a response without an entity gives null instead of failing.
     */
    public static InputStream getContentStream(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        return getUngzippedContent(entity);
    }
}
