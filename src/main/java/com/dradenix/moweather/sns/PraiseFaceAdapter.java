/*
 * Feeds a fixed-width row of square face cells to PictureFragment's praise grid, reading the
 * fragment's mPicPraiseList and mColumnWidth directly on each call. The row is either empty or
 * exactly PRAISE_LIST_MAX + 1 cells wide, and the last of those cells is the "more" cell.
 */
package com.dradenix.moweather.sns;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.image.ImageLoader;

/**
 * One row of PictureFragment's praise grid (7 columns): the faces of the first PRAISE_LIST_MAX
 * who praised, then the "more" cell in the last column, which opens the whole list.
 */
public class PraiseFaceAdapter extends BaseAdapter {

	private final PictureFragment fragment;
	/** null when made before the fragment has its activity: the grid's context is used */
	private final Context context;

	PraiseFaceAdapter(PictureFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public int getCount() {
		// With PRAISE_LIST_MAX at 6 and two praises, the count is 7: cells 0 and 1 are faces, 2 to
		// 5 are blank, and 6 is the "more" cell.
		return fragment.mPicPraiseList.isEmpty() ? 0 : PictureFragment.PRAISE_LIST_MAX + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < fragment.mPicPraiseList.size() ? fragment.mPicPraiseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every cell is an ImageView, so a recycled view can be cast back.
		ImageView face = convertView == null ? new ImageView(context != null ? context : parent.getContext()) : (ImageView) convertView;
		face.setLayoutParams(new AbsListView.LayoutParams(fragment.mColumnWidth, fragment.mColumnWidth));
		face.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Checked before the praise list, so the last column shows "more" even when the list has
		// an entry at that position.
		if (position == PictureFragment.PRAISE_LIST_MAX) {
			face.setImageResource(R.drawable.common_more_selector);
		} else if (position < fragment.mPicPraiseList.size()) {
			ImageLoader.getInstance().loadImage(face, fragment.mPicPraiseList.get(position).face, R.drawable.common_portrait_default);
		} else {
			// Blanks a recycled cell so it does not keep an earlier face.
			face.setImageDrawable(null);
		}
		return face;
	}
}
