/*
 * Starts loading the next page of messages when the list has been scrolled to its end.
 */
package com.dradenix.moweather.sns.message;

import android.widget.AbsListView;

import com.dradenix.moweather.common.Logger;

class MsgScrollListener implements AbsListView.OnScrollListener {

	final PersonalMsgFragment fragment;

	MsgScrollListener(PersonalMsgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Logger.d(PersonalMsgFragment.TAG, "1" + firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
		// 加载更多
		if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			if (!fragment.isLoading && !fragment.isLastPage) {
				Logger.d(PersonalMsgFragment.TAG, "2" + firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
				// With an empty list nothing happens here, so scrolling never starts the first
				// load.
				if (fragment.messages.size() > 0) {
					fragment.LoadMsgS(fragment.kind);
					Logger.d(PersonalMsgFragment.TAG, "shuaxin");
				}
			}
		}
	}

}
