/*
 * Deletes one picture comment on a background thread, then on the UI thread shows the outcome and
 * removes the row. The constructor captures messages.get(position), so position must be a valid
 * index when the task is built. Removal later goes by that object rather than by index, so rows
 * added or removed meanwhile do not change which entry goes.
 */
package com.dradenix.moweather.sns.message;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dradenix.api.client.ApiClient;
import com.dradenix.moweather.R;

class DeleteCommentTask extends AsyncTask<Object, Void, String> {

	final PersonalMsgFragment fragment;

	private String picId;
	private String sourceId;
	private String msgId;
	/**
	 * The index is taken at tap time; the row it pointed to is kept so it can be removed later.
	 */
	final private int position;
	final private Object item;

	DeleteCommentTask(PersonalMsgFragment fragment, String picId, String sourceId, String msgID, int position) {
		super();
		this.fragment = fragment;
		this.picId = picId;
		this.sourceId = sourceId;
		this.msgId = msgID;
		this.position = position;
		this.item = fragment.messages.get(position);

	}

	@Override
	protected String doInBackground(Object... params) {
		return deleteInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showDeleteResult(result);
	}

	protected String deleteInBackground(Object... params) {
		String result = null;
		try {
			result = ApiClient.getInstance().delSelfPictureComment(picId, sourceId, msgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void showDeleteResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			// Only a reply that trims to "0" counts as success, e.g. " 0\n". Any other non-null
			// reply leaves the list as it is and shows no toast.
			if (result.trim().equals("0")) {
				Toast.makeText(fragment.getActivity(), R.string.delete_success, Toast.LENGTH_LONG).show();
				fragment.messages.remove(item);
				fragment.adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(fragment.getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
