/*
 * Turns resource ids into drawables, bitmaps, colours and strings through ResUtil. Only
 * getBitmapById adds work of its own, rendering drawables that hold no bitmap onto a new one.
 */
package com.dradenix.moweather.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 资源工具
 * <p>
 * The older generation's resource helpers, handed on to the main version's {@link ResUtil}.
 */
public class DisplayUtil {

    /** A drawable as a bitmap; drawables that are no image are drawn at their own size. */
    public static Bitmap getBitmapById(int id) {
        Drawable drawable = ResUtil.getDrawableById(id);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a natural size, such as a plain colour, report -1, and createBitmap
        // rejects sizes below 1, so such a drawable becomes a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable paints only inside its bounds, so the bounds must cover the new bitmap before
        // draw is called.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getColorById(int id) {
        return ResUtil.getColorById(id);
    }

    public static float getDensity() {
        return ResUtil.getDensity();
    }

    public static Drawable getDrawableByID(int id) {
        return ResUtil.getDrawableById(id);
    }

    public static String getStringById(int id) {
        return ResUtil.getStringById(id);
    }
}
