/*
 * Opens the tapped entry's picture by id, passing 0 as the kind 2 and 3 path does, then dismisses
 * the action dialog.
 */
package com.dradenix.moweather.sns.message;

import android.view.View;

import com.dradenix.moweather.sns.PictureActivity;

class ViewPictureClickListener implements View.OnClickListener {

	final MsgItemClickListener outer;
	final int position;

	ViewPictureClickListener(MsgItemClickListener outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PictureActivity.redirect(outer.fragment.getActivity(), outer.fragment.messages.get(position).picID, 0);
		outer.dialog.dismiss();
	}
}
