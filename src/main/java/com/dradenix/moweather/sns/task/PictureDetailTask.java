/*
 * Fetches and parses off the main thread, then on the main thread copies the picture's fields into
 * the fragment and fills its views and the hosting PictureActivity's header. Only after that does
 * it start the comment list and a second task for the image. That order matters, because the image
 * task reads fragment.fullPicUrl set here. resultCode is shared with the other picture tasks for
 * reading the server code.
 */
package com.dradenix.moweather.sns.task;

import android.graphics.Bitmap;
import android.view.View;

import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.image.BitmapDiskCache;
import com.dradenix.moweather.util.image.DownloadProgressListener;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONObject;

/**
 * 图片详情: loads the fragment's picture (author, place, time, praise), shows it, then downloads
 * the full image into the image cache, turning the circular progress as it comes (LOAD_IMAGE
 * messages, arg1 = angle), and starts the first page of comments. 9120 = the picture was deleted.
 */
public class PictureDetailTask extends MojiAsyncTask<Void, Void, Integer> {

	private static final String TAG = PictureDetailTask.class.getSimpleName();
	/** Result code for no answer: the fragment shows its "network invalid" toast. */
	static final int NO_ANSWER = 103;

	private final PictureFragment fragment;
	private Picture picture;

	public PictureDetailTask(PictureFragment fragment) {
		this.fragment = fragment;
	}

	/** The "rc" code of an answer body, NO_ANSWER when there is none. */
	public static int resultCode(String body) {
		try {
			// A body that is null, not JSON or without rc.c yields NO_ANSWER, so callers need a
			// single check where 0 means success.
			return new JSONObject(body).getJSONObject("rc").getInt("c");
		} catch (Exception e) {
			return NO_ANSWER;
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String body = ApiClient.getInstance().getPictureDetail(fragment.mPicId);
			int code = resultCode(body);
			// picture stays null on any other code; onPostExecute returns before reading it in
			// that case.
			if (code == 0) {
				picture = JsonUtils.fromJson(new JSONObject(body).getJSONObject("picture").toString(), Picture.class);
			}
			return code;
		} catch (Exception e) {
			MojiLog.error(TAG, "picture detail", e);
			return NO_ANSWER;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		if (fragment.isDestroyed || fragment.getActivity() == null) {
			return;
		}
		if (code != 0) {
			fragment.setValidateToast(code, "");
			return;
		}
		Picture p = picture;
		fragment.mPictureInfo = p;
		fragment.mSnsID = p.snsID;
		fragment.mUserID = p.userID;
		fragment.mNick = p.nick;
		fragment.mSnsFaceUrl = p.face;
		fragment.fullPicUrl = p.url;
		fragment.mTvTime.setText(DeviceUtil.convertTimeToMyTimeZone(p.dt, "yyyy/MM/dd HH:mm"));
		fragment.mTvAddress.setText(p.location);
		fragment.mTvAutherCM.setText(p.message);
		fragment.mTvAutherCM.setVisibility(DeviceUtil.isNull(p.message) ? View.GONE : View.VISIBLE);
		fragment.mTvPraiseCnt.setText(String.valueOf(p.praiseCount));
		fragment.setFaceAndNick(p.face, p.nick, fragment.mPosition);
		((PictureActivity) fragment.getActivity()).setFaceAndNick(p.face, p.nick, fragment.mPosition, false);
		fragment.setPraised(p.isPraised);
		new CommentListTask(fragment).execute(0);
		new MojiAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap full = BitmapDiskCache.getInstance().loadBitmap(fragment.fullPicUrl, 0, 0, new DownloadProgressListener() {
					int total;

					@Override
					public void onTotalSize(int totalSize) {
						total = totalSize;
					}

					@Override
					public void onProgress(int cur, ClientConnectionManager connectionManager) {
						// e.g. cur 150000 of total 600000 gives 90; min caps any overshoot at 360,
						// and an unknown total of 0 shows 0.
						int angle = total > 0 ? Math.min(360, cur * 360 / total) : 0;
						// Progress is sent as a message through mHandler rather than touching
						// views, because it comes from the download running in doInBackground.
						fragment.mHandler.obtainMessage(PictureFragment.LOAD_IMAGE, angle, 0).sendToTarget();
					}
				});
				// Scaling happens here, off the main thread; a failed download yields null.
				return full == null ? null : fragment.getScaledPic(full);
			}

			@Override
			protected void onPostExecute(Bitmap scaled) {
				// A null bitmap ends quietly: the progress stays where it was and
				// isLoadImageSucceed is not set.
				if (fragment.isDestroyed || scaled == null) {
					return;
				}
				// Forces a full circle, since the last progress message may have stopped short of
				// 360.
				fragment.mHandler.obtainMessage(PictureFragment.LOAD_IMAGE, 360, 0).sendToTarget();
				fragment.mImgvPicture.setImageBitmap(scaled);
				fragment.isLoadImageSucceed = true;
			}
		}.execute();
	}
}
