/*
 * Lays out every item of an adapter side by side in one scrollable row, all at once and with no
 * view recycling. Each bindAdapter call rebuilds the whole row and returns to the start.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 应用详情页横向截图列表：把Adapter的每一项依次排进一行，可横向滑动
 */
public class AppStoreHorizontalListView extends HorizontalScrollView {

	public AppStoreHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so the scroll bar stays hidden whatever the layout's attributes ask
		// for.
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Replaces the row's content with one view per adapter item, in adapter order. The row is the
	 * layout's own child if it has one, otherwise a horizontal LinearLayout created here.
	 */
	public void bindAdapter(BaseAdapter adapter) {
		ViewGroup row;
		if (getChildCount() > 0) {
			// A HorizontalScrollView holds only one child, so a row taken from the layout is
			// emptied and reused rather than a second child added. That child is assumed to be a
			// ViewGroup.
			row = (ViewGroup) getChildAt(0);
			row.removeAllViews();
		} else {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			row = layout;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every item view is created fresh. An empty adapter
			// leaves an empty row.
			row.addView(adapter.getView(i, null, row));
		}
		// Without this, a rebind would keep the previous list's scroll offset.
		scrollTo(0, 0);
	}
}
