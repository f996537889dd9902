/*
 * Loads images into views without blocking. loadImage shows the default image at once, records in
 * pendingUrls which url the view now wants, and runs BitmapDiskCache.loadBitmap in a
 * MojiAsyncTask. When the task ends, its image is set only if the view still wants the same url.
 * This way a view reused for another url never shows an older image.
 */
package com.dradenix.moweather.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dradenix.moweather.util.MojiAsyncTask;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步图片加载
 * <p>
 * Shows a default image at once, loads the real one off the main thread through BitmapDiskCache
 * (disk first, then network) and sets it when it arrives. A view that has since been given
 * another url keeps the newer request's image.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * The url each view is waiting for; weak, so views that go away are dropped.
     */
    private final Map<ImageView, String> pendingUrls = new WeakHashMap<ImageView, String>();

    private ImageLoader() {
    }

    /**
     * The single instance is made on first use and is shared, so all views share one pendingUrls
     * map.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Loads url into view at the image's own size.
     */
    public void loadImage(ImageView view, String url, int defaultResId) {
        loadImage(view, url, defaultResId, 0, 0);
    }

    /**
     * Loads url into view, scaled and cropped to width x height (0 x 0 keeps the image's size).
     * An empty url leaves the default image.
     */
    public void loadImage(final ImageView view, final String url, int defaultResId,
            final int width, final int height) {
        if (view == null) {
            return;
        }
        view.setImageResource(defaultResId);
        if (url == null || url.length() == 0) {
            // Removing the entry makes any task still running for this view drop its result, so
            // the default image stays.
            pendingUrls.remove(view);
            return;
        }
        // This replaces any earlier url for the same view. The task for the earlier url then
        // discards its image when it finishes.
        pendingUrls.put(view, url);
        new MojiAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapDiskCache.getInstance().loadBitmap(url, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Two calls with the same url both pass this check. The first to finish sets the
                // image and removes the entry, so the second finds no entry and does nothing.
                if (url.equals(pendingUrls.get(view))) {
                    pendingUrls.remove(view);
                    // A failed load leaves the default image showing, but the entry is still
                    // removed.
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        }.execute();
    }
}
