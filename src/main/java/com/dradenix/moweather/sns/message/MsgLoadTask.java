/*
 * Shares paging state with PersonalMsgFragment. isLoading keeps requests from overlapping,
 * lastMsgId is the cursor of the oldest loaded page, and isLastPage decides the footer. execute
 * only sends the request. handleData fills the list, and it and onResponseHandled both end in
 * showResult, which clears isLoading and redraws.
 */
package com.dradenix.moweather.sns.message;

import android.view.View;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.sns.model.MsgItem;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the fragment's messages of a kind (1 comments, 2 praise, 3 notices) through
 * profile/msg/get: the newest page first and on a pull refresh (it replaces the list), else the
 * page older than lastMsgId (appended). Fewer than PAGE_LENGTH messages means the last page.
 */
class MsgLoadTask {

	static final int PAGE_LENGTH = 10;

	final PersonalMsgFragment fragment;
	final boolean fromPullRefresh;
	final int kind;

	MsgLoadTask(PersonalMsgFragment fragment, boolean fromPullRefresh, int kind) {
		this.fragment = fragment;
		this.fromPullRefresh = fromPullRefresh;
		this.kind = kind;
	}

	void execute() {
		// One request at a time, and none once the fragment is detached; a call made while loading
		// is dropped, not queued.
		if (fragment.isLoading || fragment.getActivity() == null) {
			return;
		}
		fragment.isLoading = true;
		// lastMsgId is -1 before any page has arrived, so the first load and every pull refresh
		// ask for the newest page; e.g. lastMsgId 57 without a pull refresh sends page_past 1 with
		// cursor 57.
		final boolean older = !fromPullRefresh && fragment.lastMsgId != -1;
		if (fragment.messages.isEmpty()) {
			fragment.showLoadingEmpty();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("position", String.valueOf(kind));
			params.put("page_length", String.valueOf(PAGE_LENGTH));
			params.put("page_past", older ? "1" : "0");
			params.put("page_cursor", older ? String.valueOf(fragment.lastMsgId) : "");
			LiveViewAsynClient.getProfileMsg(fragment.getActivity(), params, new MojiJsonHttpResponseHandler(fragment.getActivity()) {
				@Override
				protected void handleData(JSONObject response) throws Exception {
					JSONArray list = response.getJSONArray("list");
					// A newest-page answer replaces the list, so a refresh shows no duplicates; an
					// older page is appended after what is loaded.
					if (!older) {
						fragment.messages.clear();
					}
					for (int i = 0; i < list.length(); i++) {
						fragment.messages.add(parse(list.getJSONObject(i)));
					}
					// An empty page leaves the cursor where it was, so the next older-page request
					// starts from the same point.
					if (list.length() > 0) {
						fragment.lastMsgId = Integer.parseInt(response.getString("page_cursor"));
					}
					// e.g. 7 items with PAGE_LENGTH 10 marks the last page; exactly 10 keeps
					// another request possible, and that one may come back empty.
					fragment.isLastPage = list.length() < PAGE_LENGTH;
					showResult();
				}

				@Override
				protected void onResponseHandled() {
					// showResult may run twice after a success; the second call only resets
					// isLoading again and redraws the same state.
					showResult();
				}
			});
		} catch (Exception e) {
			Logger.e(PersonalMsgFragment.TAG, e.toString());
			// The request never went out, so the guard is lifted here; without this every later
			// execute would return at once.
			fragment.isLoading = false;
		}
	}

	private static MsgItem parse(JSONObject o) {
		MsgItem item = new MsgItem();
		item.msgID = o.optString("msgID");
		item.type = o.optInt("type");
		item.picID = o.optString("picID");
		item.sourceID = o.optString("sourceID");
		item.snsId = o.optString("snsId");
		item.userId = o.optString("userId");
		item.nick = o.optString("nick");
		item.face = o.optString("face");
		item.content = o.optString("content");
		item.time = o.optLong("time");
		item.picUrl = o.optString("picUrl");
		// a message about no picture (a follow) has none to open
		item.interactive = o.optBoolean("interactive", item.picID.length() == 0);
		return item;
	}

	/** The list, or the empty text for the kind once a load answered with none. */
	private void showResult() {
		fragment.isLoading = false;
		if (fragment.getActivity() == null) {
			return;
		}
		// The footer is kept only while more pages remain; the count checks stop it from being
		// added twice or removed when absent.
		if (fragment.isLastPage && fragment.listView.getFooterViewsCount() > 0) {
			fragment.listView.removeFooterView(fragment.footerView);
		} else if (!fragment.isLastPage && fragment.listView.getFooterViewsCount() == 0) {
			fragment.listView.addFooterView(fragment.footerView);
		}
		fragment.adapter.notifyDataSetChanged();
		if (!fragment.messages.isEmpty()) {
			fragment.loadingLayout.setVisibility(View.GONE);
			fragment.contentLayout.setVisibility(View.VISIBLE);
		} else if (fragment.isLastPage) {
			fragment.showNoMore();
		}
	}
}
