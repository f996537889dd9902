/*
 * Handles taps on message rows. For kind 1 it builds an action dialog whose four rows each get a
 * listener holding this object and the tapped index. Those listeners read the list entry and close
 * the dialog through the shared dialog field, which each kind 1 tap replaces. For kinds 2 and 3 a
 * tap either forwards the message to onMessageAction or opens its picture.
 */
package com.dradenix.moweather.sns.message;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.view.AlertDialogBuilder;
import com.dradenix.moweather.view.CustomDialog;

class MsgItemClickListener implements AdapterView.OnItemClickListener {
	final PersonalMsgFragment fragment;

	MsgItemClickListener(PersonalMsgFragment fragment) {
		this.fragment = fragment;
	}

	CustomDialog dialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Taps on the list footer are ignored by comparing view ids.
		if (view.getId() != fragment.footerView.getId()) {
			if (fragment.kind == 1) {
				View rootView = View.inflate(fragment.getActivity(), R.layout.dialog_friend_selet, null);
				TextView comment = (TextView) rootView.findViewById(R.id.tv_look_comment);
				TextView look = (TextView) rootView.findViewById(R.id.tv_look_big_img);
				TextView delete = (TextView) rootView.findViewById(R.id.tv_delete);
				TextView report = (TextView) rootView.findViewById(R.id.tv_report);
				ImageView ivDelete = (ImageView) rootView.findViewById(R.id.iv_delete);
				// The delete row and its icon are shown only for entries whose type is 1.
				if (fragment.messages.get(position).type == 1) {
					delete.setVisibility(View.VISIBLE);
					ivDelete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					ivDelete.setVisibility(View.GONE);
				}
				comment.setOnClickListener(new ReplyClickListener(MsgItemClickListener.this, position));
				look.setOnClickListener(new ViewPictureClickListener(MsgItemClickListener.this, position));
				delete.setOnClickListener(new DeleteClickListener(MsgItemClickListener.this, position));
				report.setOnClickListener(new ReportClickListener(MsgItemClickListener.this, position));
				dialog = new AlertDialogBuilder(fragment.getActivity()).setView(rootView).setCanceledOnTouchOutside(true).create();
				dialog.setNoButton();
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				// Width is set to three quarters of the screen width on the window attributes
				// before show(), e.g. 1080 px gives 810.
				layoutParams.width = (int) (DeviceUtil.getScreenWidth() * 0.75);
				dialog.show();
			} else if (fragment.kind == 2 || fragment.kind == 3) {
				// Interactive entries pass their type, message id and source id to
				// onMessageAction. Other entries open their picture by id.
				if (fragment.messages.get(position).interactive) {
					fragment.onMessageAction(fragment.messages.get(position).type, fragment.messages.get(position).msgID,
							fragment.messages.get(position).sourceID);
				} else {
					PictureActivity.redirect(fragment.getActivity(), fragment.messages.get(position).picID, 0);
				}
			}
		}
	}

}
