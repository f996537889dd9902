/*
 * doInBackground sends the delete request and turns the answer into a result code. onPostExecute
 * either passes a failure code to the fragment, or shows a toast, broadcasts the removed id within
 * the app's package and closes the hosting activity.
 */
package com.dradenix.moweather.sns.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

/**
 * 删除图片: deletes the user's own picture; done, the personal page hears of it
 * (com.dradenix.moweather.sns.delete_success with "picID") and the picture screen closes.
 */
public class DeletePictureTask extends MojiAsyncTask<String, Void, Integer> {

	private static final String TAG = DeletePictureTask.class.getSimpleName();
	public static final String ACTION_DELETE_SUCCESS = "com.dradenix.moweather.sns.delete_success";

	private final PictureFragment fragment;
	private String picId;

	public DeletePictureTask(PictureFragment fragment) {
		this.fragment = fragment;
	}

	/** params: picture id, its city id */
	@Override
	protected Integer doInBackground(String... params) {
		// Kept for the broadcast, since onPostExecute receives only the code.
		picId = params[0];
		try {
			return PictureDetailTask.resultCode(ApiClient.getInstance().deletePicture(params[0], params[1]));
		} catch (Exception e) {
			MojiLog.error(TAG, "delete", e);
			return PictureDetailTask.NO_ANSWER;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		// On failure the screen stays open and no broadcast is sent.
		if (code != 0) {
			fragment.setValidateToast(code, "");
			return;
		}
		Toast.makeText(activity, R.string.delete_pic_success, Toast.LENGTH_SHORT).show();
		// setPackage limits delivery to receivers inside this app.
		activity.sendBroadcast(new Intent(ACTION_DELETE_SUCCESS).putExtra("picID", picId).setPackage(activity.getPackageName()));
		activity.finish();
	}
}
