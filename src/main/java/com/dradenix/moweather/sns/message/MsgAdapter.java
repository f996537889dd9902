/*
 * Adapts PersonalMsgFragment's messages list to list rows. The fragment owns the data, inflater,
 * date formats and kind, and the adapter only reads them, so whoever changes the list must call
 * notifyDataSetChanged, as MsgLoadTask does.
 */
package com.dradenix.moweather.sns.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.model.MsgItem;
import com.dradenix.moweather.util.image.ImageLoader;

import java.util.Date;
import java.util.Locale;

/**
 * Rows of the fragment's messages: sender's face and nick, what happened (the comment, a reply,
 * a like, a follow), when, and the picture it is about.
 */
class MsgAdapter extends BaseAdapter {

	/**
	 * Source of the list, inflater, kind and both date formats; no copy is kept, so getCount
	 * always follows the fragment's current list.
	 */
	final PersonalMsgFragment fragment;

	MsgAdapter(PersonalMsgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the row the ListView offers; no view holder is kept, so each view is looked up
		// again on every call.
		View row = convertView != null ? convertView : fragment.inflater.inflate(R.layout.sns_message_item, parent, false);
		MsgItem item = fragment.messages.get(position);
		ImageLoader.getInstance().loadImage((ImageView) row.findViewById(R.id.msg_face), item.face, R.drawable.sns_face_default);
		((TextView) row.findViewById(R.id.msg_nick)).setText(item.nick);
		String text;
		// The wording depends first on the fragment's tab: praise and notice tabs show a fixed
		// string, and only the comments tab looks at item.type, where 2 gets the reply prefix.
		if (fragment.kind == PersonalMsgFragment.PRAISE) {
			text = fragment.getString(R.string.praise_one);
		} else if (fragment.kind == PersonalMsgFragment.NOTIFICATION) {
			text = fragment.getString(R.string.newfans);
		} else if (item.type == 2) {
			text = fragment.getString(R.string.reply_you) + item.content;
		} else {
			text = item.content;
		}
		((TextView) row.findViewById(R.id.msg_content)).setText(text);
		// "03月07日14:05" for Chinese, "03-07 14:05" otherwise
		boolean chinese = Locale.CHINESE.getLanguage().equals(fragment.getResources().getConfiguration().locale.getLanguage());
		((TextView) row.findViewById(R.id.msg_time)).setText((chinese ? fragment.dateFormat : fragment.shortDateFormat).format(new Date(item.time)));
		ImageView picture = (ImageView) row.findViewById(R.id.msg_picture);
		// Hidden when picUrl is null or empty, as for a follow, so a recycled row never keeps the
		// earlier item's picture area visible.
		picture.setVisibility(item.picUrl == null || item.picUrl.length() == 0 ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance().loadImage(picture, item.picUrl, R.drawable.default_preview);
		return row;
	}
}
