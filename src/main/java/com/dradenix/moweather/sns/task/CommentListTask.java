/*
 * Runs the network call and JSON parsing off the main thread into the task's own lists, and only
 * onPostExecute touches the fragment. There it merges them into mPicCmList and mPicPraiseList and
 * rebuilds mPicCmInfos over those same lists. The fragment's mNeedRefresh acts as the paging
 * latch: it is cleared before the request and set again only when end_pos is still below total.
 */
package com.dradenix.moweather.sns.task;

import android.view.View;

import com.dradenix.moweather.data.PictureData.PicCMInfoList;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.net.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表: loads a page of the picture's comments (newest first) from the position given, with
 * the faces of those who praised it, into the fragment's lists and adapters. Position 0 starts
 * the list afresh; more pages follow while the list is scrolled to its end (mNeedRefresh).
 */
public class CommentListTask extends MojiAsyncTask<Integer, Void, Integer> {

	private static final String TAG = CommentListTask.class.getSimpleName();
	static final int PAGE_SIZE = 20;

	private final PictureFragment fragment;
	private final List<PicCommentsInfo> comments = new ArrayList<PicCommentsInfo>();
	private final List<PicCommentsInfo> praises = new ArrayList<PicCommentsInfo>();
	/**
	 * start is the requested position; endPos and total come from the answer and are set only when
	 * the code is 0.
	 */
	private int start, endPos, total;

	public CommentListTask(PictureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		// the scroll listener asks again on each move: one page at a time
		fragment.mNeedRefresh = false;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		start = params[0];
		try {
			String body = ApiClient.getInstance().getComments(fragment.mPicId, start, PAGE_SIZE);
			// Any code other than 0 leaves both lists empty and is passed to the fragment's toast;
			// a parse failure becomes NO_ANSWER.
			int code = PictureDetailTask.resultCode(body);
			if (code == 0) {
				JSONObject answer = new JSONObject(body);
				read(answer.getJSONArray("comments"), comments);
				read(answer.getJSONArray("praises"), praises);
				endPos = answer.getInt("end_pos");
				total = answer.getInt("total");
			}
			return code;
		} catch (Exception e) {
			MojiLog.error(TAG, "comments", e);
			return PictureDetailTask.NO_ANSWER;
		}
	}

	private static void read(JSONArray array, List<PicCommentsInfo> into) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			PicCommentsInfo c = JsonUtils.fromJson(array.getJSONObject(i).toString(), PicCommentsInfo.class);
			// the server's name is the nick a reply answers; on the screen name is the author a
			// reply to this comment goes to (the reply bar's "@name")
			c.recommentStr = c.name;
			c.name = c.nick;
			into.add(c);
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
		// Only a request from position 0 drops the earlier comments; later pages are appended.
		if (start == 0) {
			fragment.mPicCmList.clear();
		}
		fragment.mPicCmList.addAll(comments);
		// Praises are replaced on every page, so the grid shows the latest answer's list.
		fragment.mPicPraiseList.clear();
		fragment.mPicPraiseList.addAll(praises);
		fragment.mPicCmInfos = new PicCMInfoList();
		fragment.mPicCmInfos.commentsList = fragment.mPicCmList;
		fragment.mPicCmInfos.praiseList = fragment.mPicPraiseList;
		fragment.mCmEndPos = endPos;
		fragment.mCommentCount = total;
		// e.g. end_pos 20 of total 45 allows another page from 20, while 45 of 45 stops paging. On
		// a failure this line is never reached and mNeedRefresh stays false, so scrolling does not
		// retry.
		fragment.mNeedRefresh = endPos < total;
		fragment.mCmAdapter.notifyDataSetChanged();
		// The face grid is set up only when there are praises; with none, it keeps whatever
		// visibility it had.
		if (!praises.isEmpty()) {
			fragment.mPraiseFace.setNumColumns(7);
			fragment.mPraiseFace.setColumnWidth(fragment.mColumnWidth);
			fragment.mPraiseFace.setVisibility(View.VISIBLE);
			fragment.mPraiseFace.setAdapter(fragment.mPfAdapter);
		}
		fragment.mPfAdapter.notifyDataSetChanged();
	}
}
