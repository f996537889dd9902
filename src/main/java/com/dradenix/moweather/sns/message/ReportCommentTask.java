/*
 * Sends a report for one comment on a background thread and shows the outcome as a toast on the UI
 * thread. The request carries the item's picture id, source id, sns id and user id.
 */
package com.dradenix.moweather.sns.message;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dradenix.api.client.ApiClient;
import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.model.MsgItem;

class ReportCommentTask extends AsyncTask<Object, Void, String> {

	final PersonalMsgFragment fragment;
	final MsgItem comment;

	ReportCommentTask(PersonalMsgFragment fragment, MsgItem comment) {
		super();
		this.fragment = fragment;
		this.comment = comment;
	}

	@Override
	protected String doInBackground(Object... params) {
		return reportInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showReportResult(result);
	}

	protected String reportInBackground(Object... params) {
		String result = null;
		try {
			result = ApiClient.getInstance().reportComment(comment.picID, comment.sourceID, comment.snsId, comment.userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void showReportResult(String result) {
		super.onPostExecute(result);
		// Success needs a reply that trims to "0". Any other reply, and a null result, show the
		// failure toast.
		if (result != null) {
			if ("0".equals(result.trim())) {
				Toast.makeText(fragment.getActivity(), R.string.report_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(fragment.getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(fragment.getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
