/*
 * Lists the users who praised a picture, reusing the comment row layout. Each row gets its face
 * image through ImageLoader and its nick, and the reply control is hidden.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.util.image.ImageLoader;

import java.util.List;

/** 赞列表: everyone who praised the picture (extra "mPicPraiseList"), face and nick. */
public class PraiseActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list arrives serialized in the intent, so the cast cannot be checked.
		List<PicCommentsInfo> praises = (List<PicCommentsInfo>) getIntent().getSerializableExtra("mPicPraiseList");
		ListView list = new ListView(this);
		setContentView(list);
		list.setAdapter(new ArrayAdapter<PicCommentsInfo>(this, R.layout.sns_comment_item, praises) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, so every field is set again on each call.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.sns_comment_item, parent, false);
				ImageLoader.getInstance().loadImage((ImageView) row.findViewById(R.id.iv_cm_face), getItem(position).face, R.drawable.common_portrait_default);
				((TextView) row.findViewById(R.id.tv_cm_nick)).setText(getItem(position).nick);
				// A praise has no reply, so the comment layout's tv_recomment is hidden every
				// time.
				row.findViewById(R.id.tv_recomment).setVisibility(View.GONE);
				return row;
			}
		});
	}
}
