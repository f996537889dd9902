/*
 * Reports the tapped entry's comment. A logged-out user gets a toast and LoginActivity. A
 * logged-in user without a network gets a network toast. With both, the whole entry goes to the
 * fragment's reportComment. The dialog is dismissed whatever happens.
 */
package com.dradenix.moweather.sns.message;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.sns.LoginActivity;

class ReportClickListener implements View.OnClickListener {

	final int position;
	final MsgItemClickListener outer;

	ReportClickListener(MsgItemClickListener outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (StatusBarUtil.isSnsLogin()) {
			if (!DeviceUtil.isConnectInternet(outer.fragment.getActivity())) {
				Toast.makeText(outer.fragment.getActivity(), R.string.tip_networkabnormal, Toast.LENGTH_LONG).show();
			} else {
				// The entry object is passed, not the index, so the task keeps its own reference
				// to it.
				outer.fragment.reportComment(outer.fragment.messages.get(position));
			}
		} else {
			Toast.makeText(outer.fragment.getActivity(), outer.fragment.getResources().getString(R.string.tip_login), Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(outer.fragment.getActivity(), LoginActivity.class);
			outer.fragment.startActivity(intent);
		}
		outer.dialog.dismiss();
	}
}
