/*
 * Reads the fragment's mPicCmList live on every call and keeps no copy, so the fragment only
 * changes the list and notifies. getView reuses rows through CommentViewHolder and fills them. It
 * tags the reply button with the comment and its list position, then hands the row to the fragment
 * for click wiring.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.image.ImageLoader;

/**
 * The comments of PictureFragment's picture (mPicCmList): face, nick, text ("@nick" first for a
 * reply), time and the reply button, which the fragment wires (setListClickListener).
 */
public class CommentAdapter extends BaseAdapter {

	private final PictureFragment fragment;
	private final Activity activity;

	CommentAdapter(PictureFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return fragment.mPicCmList.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.mPicCmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// Views are looked up only when a row is inflated; later binds read the holder from the
		// tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.sns_comment_item, parent, false);
			holder = new CommentViewHolder();
			holder.faceIv = (ImageView) convertView.findViewById(R.id.iv_cm_face);
			holder.nickTv = (TextView) convertView.findViewById(R.id.tv_cm_nick);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_cm_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_cm_time);
			holder.recommentIv = (ImageView) convertView.findViewById(R.id.tv_recomment);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		PicCommentsInfo info = fragment.mPicCmList.get(position);
		ImageLoader.getInstance().loadImage(holder.faceIv, info.face, R.drawable.common_portrait_default);
		holder.nickTv.setText(info.nick);
		// Example: recommentStr "sky" with comment "nice" shows "@sky nice". With no recommentStr
		// the bare comment shows.
		holder.contentTv.setText(DeviceUtil.isNull(info.recommentStr) ? info.comment : "@" + info.recommentStr + " " + info.comment);
		holder.timeTv.setText(info.date);
		holder.recommentIv.setTag(info);
		// the header row comes first in the list
		holder.recommentIv.setTag(R.id.icon, position + 1);
		// This runs on every bind, reused rows included, so the listeners always see the row's
		// current tags.
		fragment.setListClickListener(convertView);
		return convertView;
	}
}
