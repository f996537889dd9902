/*
 * Wraps Universal Image Loader. It builds display options with memory and disk caching, a 200 ms
 * load delay and a view reset, and switches to RGB_565 with power-of-two sampling on low-memory
 * devices. It shows URLs in ImageViews, using the loading image for an empty URL or the literal
 * "(null)/120".
 */
package com.dradenix.moweather.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** 此工具类主要用于设定图片加载配置项 */
public class ImageLoaderUtil {

	private static ImageLoader imageLoader;

	/**
	 * Fetches the library singleton once. That loader must be initialized with a configuration
	 * before displayImage runs, or the library throws.
	 */
	protected static void ensureInitialized() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
	}

	/**
	 * 获取图片加载Option并配置好通用的Options的值
	 */
	public static DisplayImageOptions.Builder createDisplayOptionsBuilder() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.delayBeforeLoading(200).resetViewBeforeLoading(true);
		if(Util.isLowMemoryDevice()){
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
			builder = builder.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}

		return builder;
	}

	public static DisplayImageOptions.Builder getDefaultOptionsBuilder() {
		return createDisplayOptionsBuilder();
	}

	public static void displayImage(ImageView imageView, String url,int resId) {
		if (imageView != null) {
			// Placeholder URLs set the resource directly and never touch the loader.
			if (Util.isEmpty(url) || url.equals("(null)/120")) {
				imageView.setImageResource(resId);
			} else {
				displayImage(imageView, url, createDisplayOptionsBuilder().showImageOnLoading(resId).build());
			}
		}
	}

	public static void displayImage(ImageView imageView, String url,
			DisplayImageOptions options) {
		if (imageView != null) {
			ensureInitialized();
			if (Util.isEmpty(url) || url.equals("(null)/120")) {
				// When the options have no loading image, the view is left as it is rather than
				// cleared.
				if(options.getImageOnLoading(Gl.getAppContext().getResources()) != null){
					imageView.setImageDrawable(options.getImageOnLoading(Gl.getAppContext().getResources()));
				}
			} else {
				imageLoader.displayImage(url, imageView, options);
			}
		}
	}
}
