/*
 * Picks the bitmap ManaulShareActivity previews and shares, reading and writing the activity's
 * fields directly. onPreExecute may take the weather screen shot on the main thread.
 * doInBackground either reuses shareBitmap or decodes imagePath. onPostExecute stores and shows
 * any bitmap it got.
 */
package com.dradenix.moweather.sns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradenix.moweather.util.MojiAsyncTask;

/**
 * The picture ManaulShareActivity shares: the weather screen's shot, or the picture file the
 * picture screen prepared; shown as the preview, and sent along when there is one.
 */
class ShareImageLoadTask extends MojiAsyncTask<Void, Void, Bitmap> {

	private final ManaulShareActivity activity;

	ShareImageLoadTask(ManaulShareActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// the shot draws the weather window, which only the main thread may touch
		if (activity.pageType == PageType.WeatherShare.ordinal() && activity.saveWeatherShareScreen()) {
			activity.withImage = true;
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (activity.withImage || activity.imagePath == null) {
			return activity.shareBitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels: a 1200x1600 file becomes
		// 600x800.
		options.inSampleSize = 2;
		return BitmapFactory.decodeFile(activity.imagePath, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap (no shot, no path, or a failed decode) leaves the preview and withImage as
		// they were.
		if (bitmap != null) {
			activity.shareBitmap = bitmap;
			activity.withImage = true;
			activity.previewImage.setImageBitmap(bitmap);
		}
	}
}
