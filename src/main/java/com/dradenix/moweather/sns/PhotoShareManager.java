/*
 * Keeps, in one shared instance, the state the photo community screens read and write (each
 * waterfall's picture ids, the user's own counts, a refresh flag) and runs the camera-to-upload
 * path. startPhotographActivity empties the fixed photo file and hands the camera a FileProvider
 * uri for it. When the camera answers, intent2PhotoShare checks that same file and uploads it on a
 * new thread. A failed upload renames the file into a draft recorded through DraftDbHelper; a
 * successful one raises selfPhotoCount and broadcasts ACTION_UPLOAD_SUCCESS within the app. The
 * lists and counts are plain public fields that any screen may change.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.activity.liveview.SnsMgr;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.util.db.DraftDbHelper;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 时景: the state the photo community screens share (ids of the pictures each waterfall shows,
 * the user's own counts), and the camera: a photo is taken into moji/weather_original.jpg (the
 * file SnsMgr.checkPhotoFile looks for) and then shared, i.e. uploaded for the current city.
 * Also known as SnsManager.
 */
public class PhotoShareManager {
	private static final String TAG = PhotoShareManager.class.getSimpleName();
	/** Request code of the camera; SnsActivity.onActivityResult answers it. */
	public static final int REQUEST_CAMERA = 456;
	public static final String ACTION_UPLOAD_SUCCESS = "com.dradenix.moweather.sns.upload_success";

	/**
	 * Created when the class loads, so getInstance never returns null and every screen works on
	 * the same lists and counts.
	 */
	private static final PhotoShareManager INSTANCE = new PhotoShareManager();

	public boolean friendWaterfallNeedRefresh;
	public int selfAttentionCount;
	public int selfFansCount;
	public int selfPhotoCount;
	/** Ids of the pictures shown on the personal page, in order. */
	public ArrayList<String> photosIDs = new ArrayList<String>();
	/** Ids of the pictures of the city, friends' and hot waterfalls, in order. */
	public List<String> flowIDs = new ArrayList<String>();
	public List<String> friendIDs = new ArrayList<String>();
	public List<String> hotFlowIDs = new ArrayList<String>();

	public static PhotoShareManager getInstance() {
		return INSTANCE;
	}

	/** Id of the current city, "0" when there is none. */
	public String getCityID() {
		CityWeatherInfo city = Gl.getCurrentCity();
		// Falls back to the string "0" so callers always get a non-null id; a city whose m_cityID
		// is 101 gives "101".
		return city == null ? "0" : String.valueOf(city.m_cityID);
	}

	/** The file the camera writes the photo to. */
	public static File getPhotoFile() {
		// Always the same path on external storage, so each new photo replaces the previous one.
		return new File(Environment.getExternalStorageDirectory(), "moji/weather_original.jpg");
	}

	/** Opens the camera; its answer comes back to the activity with REQUEST_CAMERA. */
	public void startPhotographActivity(Activity activity, int cameraCode) {
		// The caller's code goes into the shared Constants.CAMERA_CODE; the camera intent itself
		// only carries REQUEST_CAMERA.
		Constants.CAMERA_CODE = cameraCode;
		File photo = getPhotoFile();
		// The folder may not exist yet. The old file is deleted so that, if the camera is
		// cancelled, intent2PhotoShare finds no file and uploads nothing stale.
		photo.getParentFile().mkdirs();
		photo.delete();
		// The authority has to match the FileProvider declared for this package with the
		// ".fileprovider" suffix, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * After the camera: no photo is reported by SnsMgr.checkPhotoFile; a photo is uploaded for the
	 * current city and announced with ACTION_UPLOAD_SUCCESS, or kept as a draft when the upload fails.
	 */
	public void intent2PhotoShare(Activity activity) {
		SnsMgr.getInstance().checkPhotoFile(activity);
		final File photo = getPhotoFile();
		// Nothing to upload when the camera was cancelled or wrote an empty file.
		if (!photo.isFile() || photo.length() <= 0) {
			return;
		}
		// The application context outlives the activity, so the thread can still save a draft or
		// broadcast after the screen closes.
		final android.content.Context context = activity.getApplicationContext();
		// Read on the calling thread before the upload starts, so the photo goes to the city that
		// was current when the share began.
		final String cityId = getCityID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String picId = null;
				try {
					picId = ApiClient.getInstance().uploadPicture(photo, cityId, "");
				} catch (Exception e) {
					MojiLog.error(TAG, "upload photo", e);
				}
				// A null id means failure, whether the client returned null or threw.
				if (picId == null) {
					// the next photo overwrites the camera file: the draft keeps a copy
					File draft = new File(photo.getParentFile(), "draft_" + System.currentTimeMillis() + ".jpg");
					// If the rename fails nothing is recorded, and the file stays where the next
					// photo will replace it.
					if (photo.renameTo(draft)) {
						new DraftDbHelper(context).saveDraft(draft.getAbsolutePath(), cityId);
					}
				} else {
					selfPhotoCount++;
					// setPackage keeps the broadcast inside this app.
					context.sendBroadcast(new Intent(ACTION_UPLOAD_SUCCESS).setPackage(context.getPackageName()));
				}
			}
		}).start();
	}
}
