/*
 * Runs as a plain Runnable on whatever thread starts it. It copies, in 8 KB chunks, the cached
 * file whose name ImageCacheManager derives from fullPicUrl into the share file that
 * WechatShareActivity and the other share screens read.
 */
package com.dradenix.moweather.sns;

import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.util.image.ImageCacheManager;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies PictureFragment's full image from the image cache to the file the share screens send
 * (Constants.sSdcardDir + "/moweather/temp.jpg"); isCopying is set while it copies.
 */
class SharePicPreparer implements Runnable {

	static final String TAG = SharePicPreparer.class.getSimpleName();

	private final PictureFragment fragment;

	SharePicPreparer(PictureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Read by the fragment; WechatShareActivity waits longer before sending when it is given a
		// true isCopying extra.
		fragment.isCopying = true;
		File target = new File(Constants.sSdcardDir + "/moweather/temp.jpg");
		target.getParentFile().mkdirs();
		byte[] buffer = new byte[8192];
		try {
			InputStream in = new FileInputStream(Constants.sUgcImgCacheDir + ImageCacheManager.getImageName(fragment.fullPicUrl));
			OutputStream out = new FileOutputStream(target);
			try {
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "copy share picture", e);
			// A failed or partial copy is removed so no truncated picture is shared.
			target.delete();
		}
		fragment.isCopying = false;
	}
}
