/*
 * Copies a picture that the image cache already holds on disk into the device's shared image
 * collection through MediaStore, then shows a toast saying whether it worked. The cached file is
 * found by joining the cache directory with the name ImageCacheManager gives the url.
 */
package com.dradenix.moweather.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.util.image.ImageCacheManager;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** 图片工具 */
public class ImageUtil {

	private static final String TAG = ImageUtil.class.getSimpleName();

	/** Saves the downloaded picture of url (from the image cache) to the gallery and says so. */
	public static void saveImage2Local(String url) {
		Context context = Gl.getContext();
		File cached = new File(Constants.sUgcImgCacheDir + ImageCacheManager.getImageName(url));
		boolean saved = false;
		try {
			ContentValues values = new ContentValues();
			// The entry is named after the cache file plus ".jpg" and declared as JPEG, whatever
			// the cached bytes are.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, cached.getName() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			OutputStream out = context.getContentResolver().openOutputStream(
					context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			try {
				Files.copy(cached.toPath(), out);
				// saved turns true only after the whole file has been copied; any failure before
				// that, including a missing cache file, lands in the catch and selects the failure
				// message.
				saved = true;
			} finally {
				// Closing in finally releases the stream even when the copy throws.
				out.close();
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "save " + url, e);
		}
		Toast.makeText(context, saved ? R.string.pic_save_successed : R.string.sns_save_failed, Toast.LENGTH_SHORT).show();
	}
}
