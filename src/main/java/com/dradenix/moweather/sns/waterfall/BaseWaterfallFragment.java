/*
 * Shows a paged picture feed as equal columns inside a pull-to-refresh list. load runs one
 * background task at a time that calls the subclass's loadItems, and showItems then merges the
 * page into pictures and drops ids already shown. It either appends the new tiles or rebuilds
 * every column from pictures. Pulls start top pushes, scrolling near the columns' end starts
 * next-page loads, and refreshWaterfall makes the next load replace everything. Subclasses set
 * pageType and isHeaderShown before onCreateView, which reads them.
 */
package com.dradenix.moweather.sns.waterfall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.view.PullToRefreshListView;
import com.dradenix.moweather.view.liveview.FlowRemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片瀑布流: the pictures of a page (loadItems, in the background) laid out in columns, each
 * picture in the shortest column. Pulling the list down loads the newest (a top push, whose new
 * pictures go on top, with the count of new ones above them); reaching the end of the columns
 * loads the next page; refreshWaterfall replaces everything with the first page.
 */
public abstract class BaseWaterfallFragment extends Fragment implements View.OnClickListener {

	protected String tagName = getClass().getSimpleName();
	protected String currentCityID;
	protected String cacheKey;
	/**
	 * Inflated once per picture; it must hold a FlowRemoteImageView with id pic_cloud_background,
	 * which findFlowView casts.
	 */
	protected int itemLayoutId = R.layout.sns_waterfall_item;
	protected int pageSize = 20;
	/** 1 the city's pictures, in three columns; 2 friends' or hot pictures, in two. */
	protected int pageType = 1;
	/** Pictures newer than the cached page, counted by loadItems on a refresh or top push. */
	protected int newCount;
	protected int columnWidth;
	protected boolean loadedOnce;
	/** The next load replaces the shown pictures with the first page. */
	protected boolean isRefreshing;
	protected boolean fromCache;
	/** The top push's page does not reach the pictures shown: they are dropped. */
	protected boolean hasCacheTail;
	protected boolean isHeaderShown = true;
	protected WaterfallView waterfallView;
	protected PullToRefreshListView listView;
	/**
	 * At most one load runs at a time; onPostExecute clears this field, and a non-null,
	 * uncancelled task makes load return at once.
	 */
	protected AsyncTask<Void, Void, PictureFlow> loadTask;
	protected TextView emptyView;
	protected TextView emptyText;
	/**
	 * checkLogin hides emptyText whenever this is set, so the two are set together.
	 */
	protected LinearLayout loginLayout;
	protected RefreshLayout refreshLayout;
	protected LayoutInflater inflater;

	private TextView newCountView;
	/**
	 * Pictures in shown order, with top-push pictures first; later pages are checked against the
	 * ids here.
	 */
	private final List<Picture> pictures = new ArrayList<Picture>();
	/**
	 * Cleared when a next-page load adds nothing new; only a replacing load sets it again.
	 */
	private boolean hasMore = true;

	/** Loads a page in the background: the newest for a top push, else the next (or the first). */
	protected abstract PictureFlow loadItems(boolean isTopPush);

	/** Keeps the picture's id in the order shown (for the picture screen's paging). */
	protected abstract void addItemId(Picture picture, boolean isTopPush);

	protected abstract void clearIds();

	protected abstract void showEmpty();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.sns_waterfall_fragment, container, false);
		listView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		emptyView = (TextView) view.findViewById(android.R.id.empty);
		// pageType is read only here, so changing it later does not change the column count.
		int columns = pageType == 1 ? 3 : 2;
		float gap = 5 * DeviceUtil.getDensity();
		// Gaps sit left of, between and right of the columns. Example: a 1080 px screen at density
		// 3 gives a 15 px gap and, in three columns, (1080 - 60) / 3 = 340 px.
		columnWidth = (int) ((DeviceUtil.getScreenWidth() - gap * (columns + 1)) / columns);
		newCountView = new TextView(getActivity());
		newCountView.setVisibility(View.GONE);
		if (isHeaderShown) {
			listView.addHeaderView(newCountView, null, false);
		}
		waterfallView = new WaterfallView(getActivity(), columns, (int) gap);
		listView.addHeaderView(waterfallView, null, false);
		refreshLayout = new RefreshLayout(getActivity());
		refreshLayout.setVisibility(View.GONE);
		listView.addFooterView(refreshLayout, null, false);
		// The headers and footer are all added before this call; the adapter has no rows, so the
		// list shows only those views.
		listView.setAdapter(new ArrayAdapter<Object>(getActivity(), 0));
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshStarted() {
				load(true);
			}

			@Override
			public void onRefreshFinished(boolean success) {
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// This fires on every scroll callback, but load returns while a task runs.
				// Requiring loadedOnce and a shown picture keeps the next page from being asked
				// for before the first has arrived.
				if (loadedOnce && hasMore && !pictures.isEmpty() && (first + visible >= total || waterfallView.isEndShown())) {
					load(false);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// A cancelled AsyncTask does not call onPostExecute, so no result touches the views
			// after this.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	/** Shows the first page in place of what is shown. */
	public void refreshWaterfall() {
		if (listView == null) {
			return;
		}
		if (loadTask != null) {
			// Without the cancel, load would return early behind the running task; that task's
			// result is never shown.
			loadTask.cancel(true);
			loadTask = null;
		}
		// Makes showItems throw away the shown pictures for this page, and keeps the loading
		// footer hidden meanwhile.
		isRefreshing = true;
		load(false);
	}

	/** Lays the pictures out again; none when nothing is loaded for the current list. */
	void reloadItems() {
		// Pictures and ids are dropped only before any page has arrived; otherwise every picture
		// is laid out again from the top.
		if (!loadedOnce) {
			pictures.clear();
			clearIds();
		}
		waterfallView.clear();
		for (Picture picture : pictures) {
			waterfallView.add(createItemView(picture), getItemHeight(picture));
		}
	}

	/** True when the list cannot load now (it has shown why); the friends' list needs a login. */
	protected boolean checkLogin() {
		if (loginLayout != null) {
			loginLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		return false;
	}

	private void load(final boolean isTopPush) {
		if ((loadTask != null && !loadTask.isCancelled()) || checkLogin()) {
			// A pull refused by the login check ends its spinner here as a failure. A pull made
			// behind a running task is ended when that task's page is shown.
			if (isTopPush && loadTask == null) {
				listView.onRefreshComplete(false);
			}
			return;
		}
		emptyView.setVisibility(View.GONE);
		refreshLayout.setVisibility(isTopPush || isRefreshing ? View.GONE : View.VISIBLE);
		loadTask = new AsyncTask<Void, Void, PictureFlow>() {
			@Override
			protected PictureFlow doInBackground(Void... params) {
				return loadItems(isTopPush);
			}

			@Override
			protected void onPostExecute(PictureFlow flow) {
				// Cleared before showItems, so a load asked for from here on is not refused.
				loadTask = null;
				// A detached fragment has no resources or views to update, so the page is dropped.
				if (getActivity() != null) {
					showItems(flow, isTopPush);
				}
			}
		};
		loadTask.execute();
	}

	private void showItems(PictureFlow flow, boolean isTopPush) {
		listView.onRefreshComplete(flow != null);
		refreshLayout.setVisibility(View.GONE);
		// The flags are cleared even when the load failed, so a failed refresh does not make a
		// later next-page load replace everything.
		boolean replace = isRefreshing || hasCacheTail;
		isRefreshing = false;
		hasCacheTail = false;
		if (flow == null) {
			// no network answer: what is shown stays
			if (pictures.isEmpty()) {
				showEmpty();
			}
			return;
		}
		List<Picture> page = "22".equals(flow.respCode) ? new ArrayList<Picture>() : flow.pictures;
		if (replace) {
			pictures.clear();
			clearIds();
			hasMore = true;
		}
		loadedOnce = true;
		// Example: with shown ids a, b, c and a page of x, y, a, only x and y are added.
		List<String> shown = new ArrayList<String>();
		for (Picture picture : pictures) {
			shown.add(picture.id);
		}
		List<Picture> added = new ArrayList<Picture>();
		for (Picture picture : page) {
			if (!shown.contains(picture.id)) {
				added.add(picture);
			}
		}
		if (isTopPush) {
			// Ids are handed over last first, so a store that puts each top-push id at the front
			// ends in page order: y and then x leaves x, y, a, b, c.
			for (int i = added.size() - 1; i >= 0; i--) {
				addItemId(added.get(i), true);
			}
			pictures.addAll(0, added);
			reloadItems();
		} else {
			for (Picture picture : added) {
				addItemId(picture, false);
				pictures.add(picture);
				if (!replace) {
					waterfallView.add(createItemView(picture), getItemHeight(picture));
				}
			}
			if (replace) {
				reloadItems();
			}
			// A page of only duplicates, or a respCode of "22", stops next-page loads until a
			// replacing load.
			hasMore = !added.isEmpty();
		}
		// The count banner shows only after a top push or a replacing load for which loadItems
		// counted new pictures; newCount is then reset so it is not shown twice.
		if (isHeaderShown && newCount > 0 && (isTopPush || replace)) {
			newCountView.setText(getResources().getQuantityString(R.plurals.sns_new_pictures, newCount, newCount));
			newCountView.setVisibility(View.VISIBLE);
		} else {
			newCountView.setVisibility(View.GONE);
		}
		newCount = 0;
		if (pictures.isEmpty()) {
			showEmpty();
		}
	}

	/** A picture of the city's waterfall: only the picture, with its place and date on it. */
	protected View createItemView(Picture picture) {
		View view = inflater.inflate(itemLayoutId, null);
		FlowRemoteImageView image = findFlowView(view);
		image.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, getItemHeight(picture)));
		image.setUrl(tagName + picture.url);
		image.setImageWidth(columnWidth);
		image.setImageHeight(getItemHeight(picture));
		image.setPictureInfo(picture);
		image.setPictureID(picture.id);
		image.setPraised(picture.isPraised);
		image.setPraiseCount(picture.praiseCount);
		image.setLocation(picture.shortLocation);
		image.setNeedCache(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.loadImage();
		image.setOnClickListener(this);
		return view;
	}

	/** Height of the picture's view: the picture at the column's width. */
	protected int getItemHeight(Picture picture) {
		// Keeps the picture's aspect ratio. Example: a 680 x 1020 picture in a 340 px column is
		// 340 / 680 * 1020 = 510 px high.
		return (int) (columnWidth / (float) picture.width * picture.height);
	}

	protected FlowRemoteImageView findFlowView(View listViewItem) {
		return (FlowRemoteImageView) listViewItem.findViewById(R.id.pic_cloud_background);
	}

	/** A picture opens the picture screen, which pages through this list's pictures. */
	@Override
	public void onClick(View v) {
		if (v instanceof FlowRemoteImageView) {
			FlowRemoteImageView image = (FlowRemoteImageView) v;
			Intent it = new Intent(getActivity(), PictureActivity.class);
			it.putExtra("picFrom", tagName);
			it.putExtra("picPraised", image.isPraised());
			it.putExtra("picID", image.getPictureID());
			startActivity(it);
		}
	}

	/** The columns: each view goes to the shortest. */
	static class WaterfallView extends LinearLayout {
		private final int[] heights;
		private final int gap;
		private float maxPosition;

		WaterfallView(Context context, int columns, int gap) {
			super(context);
			this.gap = gap;
			heights = new int[columns];
			setPadding(gap, 0, 0, 0);
			for (int i = 0; i < columns; i++) {
				LinearLayout column = new LinearLayout(context);
				column.setOrientation(VERTICAL);
				addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}

		/** How far down the list the end of the columns is in sight (default: the list's height). */
		void setMaxPosition(float maxPosition) {
			this.maxPosition = maxPosition;
		}

		boolean isEndShown() {
			// end is the bottom of the tallest column in the parent's coordinates. Example: a top
			// of -1500 after scrolling and a tallest column of 2200 give 700, which fits in an 800
			// px list, so the end is shown.
			View list = (View) getParent();
			int end = getTop();
			for (int h : heights) {
				end = Math.max(end, getTop() + h);
			}
			return list != null && end <= (maxPosition > 0 ? maxPosition : list.getHeight());
		}

		void add(View item, int height) {
			// Ties keep the lower index, so when all heights are equal the tile goes to column 0,
			// then 1, then 2.
			int shortest = 0;
			for (int i = 1; i < heights.length; i++) {
				if (heights[i] < heights[shortest]) {
					shortest = i;
				}
			}
			// a tile that is only the picture takes the picture's height
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					item instanceof ImageView ? height : LayoutParams.WRAP_CONTENT);
			// This top margin is the gap that heights counts along with the tile.
			params.setMargins(0, gap, gap, 0);
			((LinearLayout) getChildAt(shortest)).addView(item, params);
			heights[shortest] += height + gap;
		}

		void clear() {
			for (int i = 0; i < heights.length; i++) {
				((LinearLayout) getChildAt(i)).removeAllViews();
				heights[i] = 0;
			}
		}
	}

	/** The line under the columns while the next page loads. */
	static class RefreshLayout extends TextView {
		RefreshLayout(Context context) {
			super(context);
			setPadding(0, 20, 0, 20);
			setGravity(android.view.Gravity.CENTER);
			setText(R.string.loading);
		}

		void setRefreshTextID(int id) {
			setText(id);
		}
	}
}
