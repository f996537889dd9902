/*
 * Starts a load task for the fragment's kind when the pull container refreshes. It passes true
 * where the button and broadcast paths pass false.
 */
package com.dradenix.moweather.sns.message;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.sns.view.RefreshListener;

class PullRefreshListener implements RefreshListener {

	final PersonalMsgFragment fragment;

	PullRefreshListener(PersonalMsgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onContainerRefresh() {
		Logger.d(PersonalMsgFragment.TAG, "LoadMsgTask  0");
		new MsgLoadTask(fragment, true, fragment.kind).execute();
	}
}
