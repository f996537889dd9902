/*
 * Caches a comment row's five views so a reused row is rebound without looking them up again.
 */
package com.dradenix.moweather.sns;

import android.widget.ImageView;
import android.widget.TextView;

/** One row of PictureFragment's comment list; recommentIv carries the comment (tag) and the row's list position (tag R.id.icon). */
class CommentViewHolder {
	ImageView faceIv;
	TextView nickTv;
	TextView contentTv;
	TextView timeTv;
	ImageView recommentIv;
}
