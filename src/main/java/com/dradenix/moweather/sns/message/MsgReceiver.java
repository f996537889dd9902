/*
 * Reloads the fragment's list when a broadcast carries a non-zero "kindid" extra. LoadMsgS then
 * acts only if that kind matches the fragment's own.
 */
package com.dradenix.moweather.sns.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.moweather.common.Logger;

class MsgReceiver extends BroadcastReceiver {
	final PersonalMsgFragment fragment;

	MsgReceiver(PersonalMsgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int kind = intent.getIntExtra("kindid", 0);
		// A missing extra reads as 0 and is ignored.
		if (kind == 0) {
		} else {
			Logger.d(PersonalMsgFragment.TAG, "receiver shua xin");
			fragment.LoadMsgS(kind);
		}
	}

}
