/*
 * Goes through every stored draft in order. Each draft is a string array of id, file path and the
 * city passed to the upload. After a successful upload it removes both the row and the file, then
 * tells listeners once at the end.
 */
package com.dradenix.moweather.sns.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.util.db.DraftDbHelper;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

import java.io.File;

/**
 * 上传草稿: when the photo community opens, sends the photos kept as drafts (their upload failed)
 * for the city each was taken in, and announces them as PhotoShareManager's upload does.
 */
public class LoadPicturesTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = LoadPicturesTask.class.getSimpleName();

	@Override
	protected Integer doInBackground(Void... params) {
		DraftDbHelper drafts = new DraftDbHelper(Gl.getAppContext());
		int sent = 0;
		for (String[] draft : drafts.getDrafts()) {
			File photo = new File(draft[1]);
			try {
				// A file that is already gone counts as done and its row is dropped without an
				// upload; a null upload answer leaves the draft for a later run.
				if (!photo.isFile() || ApiClient.getInstance().uploadPicture(photo, draft[2], "") != null) {
					drafts.deleteDraft(draft[0]);
					photo.delete();
					sent++;
				}
			} catch (Exception e) {
				// still no network: the drafts wait for the next time
				MojiLog.error(TAG, "upload draft", e);
				// The first exception ends the whole loop, so later drafts are not tried this
				// time.
				break;
			}
		}
		return sent;
	}

	@Override
	protected void onPostExecute(Integer sent) {
		// Broadcast only when at least one draft was cleared, counting those whose file was
		// missing.
		if (sent > 0) {
			Context context = Gl.getAppContext();
			context.sendBroadcast(new Intent(PhotoShareManager.ACTION_UPLOAD_SUCCESS).setPackage(context.getPackageName()));
		}
	}
}
