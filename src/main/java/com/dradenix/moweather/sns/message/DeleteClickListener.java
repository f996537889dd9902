/*
 * Handles the Delete row of the message action dialog. With a network connection it asks the
 * fragment to delete the tapped entry's comment, otherwise it shows a network toast. The dialog is
 * dismissed either way.
 */
package com.dradenix.moweather.sns.message;

import android.view.View;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.DeviceUtil;

class DeleteClickListener implements View.OnClickListener {
	final MsgItemClickListener outer;
	final int position;

	DeleteClickListener(MsgItemClickListener outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (!DeviceUtil.isConnectInternet(outer.fragment.getActivity())) {
			Toast.makeText(outer.fragment.getActivity(), R.string.tip_networkabnormal, Toast.LENGTH_LONG).show();
		} else {
			// Picture id, source id and message id all come from the entry at the stored index,
			// read when the row is tapped.
			outer.fragment.deleteComment(outer.fragment.messages.get(position).picID, outer.fragment.messages.get(position).sourceID, position,
					outer.fragment.messages.get(position).msgID);
		}
		outer.dialog.dismiss();
	}
}
