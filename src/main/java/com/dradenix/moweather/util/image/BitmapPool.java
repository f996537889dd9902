/*
 * Static bitmap helpers. extractThumbnail hands the work straight to ThumbnailUtils. isRecycled
 * and recycledBitmap treat null and recycled bitmaps alike, so callers can free a bitmap without
 * checking it first.
 */
package com.dradenix.moweather.util.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 位图工具：缩略图与回收
 */
public class BitmapPool {

    /**
     * The class has only static helpers and cannot be instantiated.
     */
    private BitmapPool() {
    }

    /**
     * Scales and center-crops source to width x height. options as in ThumbnailUtils
     * (2 = OPTIONS_RECYCLE_INPUT recycles source unless it is returned as is).
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(source, width, height, options);
    }

    /**
     * True for null or a recycled bitmap: neither can be drawn.
     */
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Frees the bitmap's pixels; null or an already recycled bitmap is left alone.
     */
    public static void recycledBitmap(Bitmap bitmap) {
        // The check keeps a null argument from throwing and makes a second call on the same bitmap
        // do nothing.
        if (!isRecycled(bitmap)) {
            bitmap.recycle();
        }
    }
}
