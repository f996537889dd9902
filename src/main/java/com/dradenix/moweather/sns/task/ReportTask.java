/*
 * Sends the report off the main thread and shows the outcome on it: a success toast for code 0,
 * otherwise the fragment's toast for that code. Nothing in the fragment's state changes.
 */
package com.dradenix.moweather.sns.task;

import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

/**
 * 举报图片: reports the fragment's picture with the remark and the report type (the tag of the
 * reason chosen).
 */
public class ReportTask extends MojiAsyncTask<String, Void, Integer> {

	private static final String TAG = ReportTask.class.getSimpleName();

	private final PictureFragment fragment;

	public ReportTask(PictureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			// params[0] and params[1] are passed on after the picture id; if mPictureInfo is not
			// loaded yet, the exception becomes NO_ANSWER.
			return PictureDetailTask.resultCode(ApiClient.getInstance().reportPicture(fragment.mPictureInfo.id, params[0], params[1]));
		} catch (Exception e) {
			MojiLog.error(TAG, "report", e);
			return PictureDetailTask.NO_ANSWER;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		// No toast once the fragment is destroyed or detached.
		if (fragment.isDestroyed || fragment.getActivity() == null) {
			return;
		}
		if (code != 0) {
			fragment.setValidateToast(code, "");
		} else {
			Toast.makeText(fragment.getActivity(), R.string.sns_report_pictrue_success, Toast.LENGTH_SHORT).show();
		}
	}
}
