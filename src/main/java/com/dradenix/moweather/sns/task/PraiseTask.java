/*
 * execute returns once the request is queued. The handler's callbacks update fragment.mPictureInfo
 * and its views in place without reloading the picture. Both check isDestroyed first, because the
 * answer can arrive after the screen is gone.
 */
package com.dradenix.moweather.sns.task;

import android.app.Activity;

import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;

import org.json.JSONObject;

/**
 * 点赞: praises the fragment's picture through the main version's call (liveview/new_like); done,
 * the heart turns red, the count goes up and the user's face joins the praise list. An error code
 * is shown by the fragment.
 */
public class PraiseTask {

	private static final String TAG = PraiseTask.class.getSimpleName();

	private final PictureFragment fragment;

	public PraiseTask(PictureFragment fragment) {
		this.fragment = fragment;
	}

	public void execute() {
		final Activity activity = fragment.getActivity();
		try {
			JSONObject params = new JSONObject();
			// Needs mPictureInfo, which PictureDetailTask sets; before that this line throws and
			// only the log below records it.
			params.put("source_id", fragment.mPictureInfo.id);
			params.put("type", "1");
			MojiJsonHttpResponseHandler handler = new MojiJsonHttpResponseHandler(activity) {
				@Override
				protected void handleData(JSONObject response) {
					if (fragment.isDestroyed) {
						return;
					}
					fragment.mPictureInfo.isPraised = true;
					// Local count only: e.g. 4 becomes 5 without asking the server again.
					fragment.mPictureInfo.praiseCount++;
					fragment.mTvPraiseCnt.setText(String.valueOf(fragment.mPictureInfo.praiseCount));
					fragment.setPraised(true);
					fragment.refreshFaceGallery();
				}

				@Override
				protected void onError(String code) {
					if (!fragment.isDestroyed) {
						// The code arrives as a string and is parsed to match the int codes
						// setValidateToast takes.
						fragment.setValidateToast(Integer.parseInt(code), "");
					}
				}
			};
			// the fragment words the error codes itself
			handler.disableToast();
			LiveViewAsynClient.newLike(activity, params, handler);
		} catch (Exception e) {
			MojiLog.error(TAG, "praise", e);
		}
	}
}
