/*
 * Takes the picture id and the reply target when constructed on the main thread, so later changes
 * to mPicCmInfo do not affect a comment already sent. On failure it lowers mCommentCount and
 * writes the new value into PictureActivity's per-position and per-picture maps.
 */
package com.dradenix.moweather.sns.task;

import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

/**
 * 发表评论: sends a comment on the fragment's picture, or a reply to the comment chosen
 * (mPicCmInfo); then the comment list is loaded again. On an error code the fragment shows it and
 * the comment count it raised beforehand goes back.
 */
public class SendCommentTask extends MojiAsyncTask<String, Void, Integer> {

	private static final String TAG = SendCommentTask.class.getSimpleName();

	private final PictureFragment fragment;
	private final String picId;
	private final String replyTo;

	public SendCommentTask(PictureFragment fragment) {
		this.fragment = fragment;
		this.picId = fragment.mPictureInfo.id;
		// An empty string means a top-level comment rather than a reply.
		this.replyTo = fragment.mPicCmInfo == null ? "" : fragment.mPicCmInfo.commentId;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			return PictureDetailTask.resultCode(ApiClient.getInstance().sendComment(picId, params[0], replyTo));
		} catch (Exception e) {
			MojiLog.error(TAG, "send comment", e);
			return PictureDetailTask.NO_ANSWER;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		if (fragment.isDestroyed || fragment.getActivity() == null) {
			return;
		}
		if (code != 0) {
			fragment.setValidateToast(code, PictureFragment.STRING_SEND_COMMENT);
			PictureActivity activity = (PictureActivity) fragment.getActivity();
			// e.g. a count raised from 3 to 4 before sending goes back to 3, and both of
			// PictureActivity's maps get 3 so the other pages agree.
			fragment.mCommentCount--;
			activity.mCommentNums.put(fragment.mPosition, fragment.mCommentCount);
			activity.mCommentPicIDMap.put(picId, fragment.mCommentCount);
			return;
		}
		Toast.makeText(fragment.getActivity(), R.string.comment_success, Toast.LENGTH_SHORT).show();
		// Clears the reply target so the next comment is top-level unless another one is chosen.
		fragment.mPicCmInfo = null;
		fragment.resetRecommentState();
		// Reloads from position 0, replacing the list, so the new comment appears and
		// mCommentCount takes the server's total.
		new CommentListTask(fragment).execute(0);
	}
}
