/*
 * Opens the reply screen for the tapped entry's comment. A logged-in user with a network
 * connection gets a Picture and a PicCommentsInfo built from the entry, passed with "recomment" to
 * CommentActivity. Without login the user sees a toast and LoginActivity opens; without a network
 * only a toast appears. The dialog is dismissed in every branch.
 */
package com.dradenix.moweather.sns.message;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.sns.CommentActivity;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.data.liveview.Picture;

class ReplyClickListener implements View.OnClickListener {

	final int position;
	final MsgItemClickListener outer;

	ReplyClickListener(MsgItemClickListener outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (StatusBarUtil.isSnsLogin()) {
			if (!DeviceUtil.isConnectInternet(outer.fragment.getActivity())) {
				Toast.makeText(outer.fragment.getActivity(), R.string.tip_networkabnormal, Toast.LENGTH_LONG).show();
			} else {

				Picture pic = new Picture();
				// Without a current city, cityid keeps its default value.
				if (WeatherData.getCurrentCityInfo() != null) {
					pic.cityid = WeatherData.getCurrentCityInfo().mWeatherMainInfo.mCityId + "";
				}
				pic.id = outer.fragment.messages.get(position).picID;
				pic.snsID = "";
				pic.userID = "";

				// The comment being answered is named by the entry's source id, along with its sns
				// id, user id and nick.
				PicCommentsInfo c = new PicCommentsInfo();
				c.snsId = outer.fragment.messages.get(position).snsId;
				c.userId = outer.fragment.messages.get(position).userId;
				c.commentId = outer.fragment.messages.get(position).sourceID;
				c.name = outer.fragment.messages.get(position).nick;
				CommentActivity.commentRedirect(outer.fragment.getActivity(), pic, c, "recomment");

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
