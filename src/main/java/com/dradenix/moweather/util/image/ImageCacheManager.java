/*
 * Looks up a downloaded image by url. The in-memory LRU cache answers first. Otherwise the file
 * BitmapDiskCache named for the url under Constants.sUgcImgCacheDir is decoded and put in memory
 * for the next request. One instance, made lazily by the synchronized getInstance, holds the
 * memory cache for the whole process.
 */
package com.dradenix.moweather.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;

/**
 * 图片缓存管理
 * <p>
 * Finds an already downloaded image: first in memory, then in the UGC image cache directory,
 * where BitmapDiskCache stores each download under the name getImageName gives. Never goes to
 * the network.
 */
public class ImageCacheManager {

    private static final String TAG = ImageCacheManager.class.getSimpleName();

    private static ImageCacheManager instance;

    /**
     * Holds up to an eighth of the heap, counted in bytes.
     */
    private final LruCache<String, Bitmap> memoryCache;

    private ImageCacheManager() {
        // maxMemory is divided first and then clamped to Integer.MAX_VALUE, so the int cast cannot
        // overflow. For example, a 256 MB heap gives a 32 MB cache.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in pixel bytes to match the byte budget. A 100x100 ARGB_8888
                // bitmap counts as 40,000.
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * File name of the url's image in the cache directory.
     */
    public static String getImageName(String url) {
        return BitmapDiskCache.toCacheFileName(url);
    }

    /**
     * The cached image of url, or null when it has not been downloaded (or cannot be decoded).
     * Reads the disk, so call it off the main thread.
     */
    public Bitmap getBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        // A bitmap recycled elsewhere can still sit in the cache. It is not returned, and the
        // fresh decode below replaces it.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // The path is built by plain concatenation, so sUgcImgCacheDir must end with a separator.
        File file = new File(Constants.sUgcImgCacheDir + getImageName(url));
        if (!file.isFile()) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (OutOfMemoryError e) {
            MojiLog.error(TAG, "out of memory decoding " + file.getPath(), e);
            // Emptying the memory cache drops its references so a later decode has more room. This
            // call still returns null.
            memoryCache.evictAll();
            return null;
        }
        // A file that does not decode gives null, and null is never cached.
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }
}
