/*
 * Thin shortcuts to the Resources of the application context held by Gl; getString and
 * getDimension just forward to their ById forms.
 */
package com.dradenix.moweather.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dradenix.moweather.Gl;

public class ResUtil {

    /**
     * Looks up a resource by name and type in this app's package; Android returns 0 when no such
     * resource exists.
     */
    public static int getResourceId(String imgName, String type) {
        return Gl.getContext().getResources().getIdentifier(imgName, type,
                Gl.getContext().getPackageName());
    }

    public static Bitmap decodeRawBitmap(int id) {
        // Decodes with default options; BitmapFactory returns null when the stream cannot be
        // decoded.
        return BitmapFactory.decodeStream(Gl.getContext().getResources().openRawResource(id), null,
                null);
    }

    public static Drawable getDrawableById(int id) {
        return Gl.getContext().getResources().getDrawable(id);
    }

    public static String getStringById(int id) {
        return Gl.getContext().getResources().getString(id);
    }

    public static String getString(int id) {
        return getStringById(id);
    }

    public static float getDimension(int id) {
        return getDimensionById(id);
    }

    public static int getColorById(int id) {
        return Gl.getContext().getResources().getColor(id);
    }

    public static float getDimensionById(int id) {
        return Gl.getContext().getResources().getDimension(id);
    }

    public static float getDensity() {
        // The display density scale factor, for example 2.0 on a screen where one dp is two
        // pixels.
        return Gl.getContext().getResources().getDisplayMetrics().density;

    }

}
