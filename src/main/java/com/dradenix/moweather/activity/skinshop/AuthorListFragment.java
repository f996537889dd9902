/*
 * Shows a ranked, paged list of skin designers and opens a designer's detail screen on tap.
 * AuthorLoadTask fetches one inclusive index window of PAGE_SIZE authors in the background, then
 * on the UI thread appends it to the authors list the adapter shows and advances the window. The
 * loading and loadedAll flags gate further loads: scrolling to the end starts the next page only
 * once a page is shown, no load is running and more remain. A failed first page swaps the progress
 * bar for a retry layout that restarts from the first window.
 */
package com.dradenix.moweather.activity.skinshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinAuthorInfo;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.image.ImageLoaderUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AuthorListFragment extends ListFragment implements View.OnClickListener {

	/**
	 * Authors requested per page; a returned page smaller than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 20;

	private ListView listView;
	private AuthorListAdapter adapter;
	private LayoutInflater inflater;
	private LinearLayout footerView;
	/**
	 * Inclusive, 1-based index window for the next request: 1..20 first, then 21..40 and so on; it
	 * advances only after a successful page.
	 */
	private int fromIndex = 1, toIndex = PAGE_SIZE;
	/**
	 * True from onPreExecute until onPostExecute, so scrolling cannot start a second overlapping
	 * load.
	 */
	private boolean loading;
	/**
	 * Set once the server answers 404 or returns a short page; it stops scroll-triggered loads and
	 * removes the footer.
	 */
	private boolean loadedAll = false;
	private LinearLayout progressLayout;
	private LinearLayout refreshLayout;
	private ArrayList<SkinAuthorInfo> authors = new ArrayList<SkinAuthorInfo>();

	@Override
	public void onStart() {
		super.onStart();
		MojiLog.debug("SkinListBaseActivity", "onstart");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.info("SkinListBaseActivity", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.skinlist, container, false);

		// The first page is requested as soon as the view exists; later pages come from the scroll
		// listener, and retries from the refresh layout.
		new AuthorLoadTask().execute();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = getListView();
		initList();
	}

	/**
	 * 初始化界面列表
	 */
	private void initList() {
		SkinUtil.createDirs();
		inflater = (LayoutInflater) getActivity().getSystemService(
				getActivity().LAYOUT_INFLATER_SERVICE);
		footerView = (LinearLayout) inflater.inflate(R.layout.loading_view,
				null);
		listView.setDividerHeight(0);
		// The loading footer is added before setAdapter, which older ListView versions require for
		// footers to show.
		listView.addFooterView(footerView);
		listView.setBackgroundColor(0xffeceef4);
		// The refresh and progress layouts are looked up in the hosting activity, not in this
		// fragment's view; they stay null without an activity, and the load task checks for that.
		if (getActivity() != null) {
			refreshLayout = (LinearLayout) getActivity().findViewById(
					R.id.layout_msg_refresh);
			refreshLayout.setOnClickListener(this);
			ImageView iv_refresh = (ImageView) getActivity().findViewById(
					R.id.imageView_refresh);
			TextView notify_content = (TextView) getActivity().findViewById(
					R.id.textView_notify_content);
			iv_refresh.setImageResource(R.drawable.moji_cloud);
			notify_content.setText(getString(R.string.sns_notify_refresh));
			progressLayout = (LinearLayout) getActivity().findViewById(
					R.id.layout_progressbar);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row, counting the footer, is the last row: with 20
				// authors plus the footer there are 21 rows, so first 12 with 9 visible gives 21
				// and triggers the next page.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// An empty list means the first page has not arrived or failed, so scrolling
					// never fetches it; that is left to onCreateView and the refresh layout.
					if (!authors.isEmpty() && !loading && !loadedAll) {
						new AuthorLoadTask().execute();
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击的不是loading
				if (listView.getCount() != position + 1
						|| listView.getFooterViewsCount() == 0) {

					int curItem = position;
					// ListView positions count header rows, so they are subtracted to index into
					// authors; with one header, position 3 maps to authors.get(2).
					if (listView.getHeaderViewsCount() != 0) {
						curItem = position - listView.getHeaderViewsCount();
					}
					SkinAuthorInfo skinitem = authors.get(curItem);
					if (skinitem != null) {
						// The extra keys must match those SkinAuthorDetailFragment reads back in
						// onCreateView.
						Intent intent = new Intent(getActivity(),
								SkinAuthorDetailActivity.class);
						intent.putExtra("authorIcon",
								skinitem.getAuthorIconUrl());
						intent.putExtra("authorId", skinitem.getAuthorId());
						intent.putExtra("authorName", skinitem.getAuthorName());
						intent.putExtra("authorDownCount",
								skinitem.getDownloadCount());
						intent.putExtra("suitSkinNum",
								skinitem.getPersonalCount());
						intent.putExtra("authorDesc", skinitem.getAuthorDesc());
						startActivity(intent);
					}
				}
			}
		});
		adapter = new AuthorListAdapter(getActivity(), authors);
		listView.setAdapter(adapter);
	}

	/**
	 * 列表适配器
	 */
	private class AuthorListAdapter extends BaseAdapter {

		/**
		 * The same list instance as the fragment's authors field, so rows reflect appends once
		 * notifyDataSetChanged is called.
		 */
		private List<SkinAuthorInfo> authors;

		public AuthorListAdapter(Context context, List<SkinAuthorInfo> skinList) {
			this.authors = skinList;
		}

		@Override
		public int getCount() {
			return authors.size();
		}

		@Override
		public Object getItem(int position) {
			return authors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SkinAuthorInfo curSkin = authors.get(position);
			// A new row inflates skin_author_item and stores its child views in a ViewHolder tag;
			// a recycled row just reads that tag back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skin_author_item, null);
				holder = new ViewHolder();
				holder.photoView = (RemoteImageView) convertView
						.findViewById(R.id.iv_skin_author_photo);
				holder.totalCountView = (TextView) convertView
						.findViewById(R.id.tv_skin_total_count);
				holder.rankView = (TextView) convertView
						.findViewById(R.id.tv_skin_author_rank);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_skin_describe);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_skin_author_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first three positions get rank badge drawables with no text; from the fourth on
			// the text is NO. plus the 1-based rank, e.g. position 3 shows NO.4.
			switch (position) {
			case 0:
				holder.rankView
						.setBackgroundResource(R.drawable.hot_photographer_num1);
				holder.rankView.setText("");
				break;
			case 1:
				holder.rankView
						.setBackgroundResource(R.drawable.hot_photographer_num2);
				holder.rankView.setText("");
				break;
			case 2:
				holder.rankView
						.setBackgroundResource(R.drawable.hot_photographer_num3);
				holder.rankView.setText("");
				break;
			default:
				// Clearing the background is needed because a recycled row may still carry a
				// top-three badge.
				holder.rankView.setBackgroundDrawable(null);
				holder.rankView.setText("NO." + (position + 1));
				break;
			}
			holder.nameView.setText(curSkin.getAuthorName().toString());
			holder.totalCountView.setText(curSkin.getTotalCount() + ResUtil.getStringById(R.string.shin_count));
			holder.descView.setText(curSkin.getAuthorDesc().toString());
			String url = authors.get(position).getAuthorIconUrl();
			holder.photoView.setTag(url);
			ImageLoaderUtil.displayImage(holder.photoView, url, R.drawable.loading_cn_author);
			holder.photoView.setShowFrame(true);

			return convertView;
		}
	}

	private static class ViewHolder {
		RemoteImageView photoView;
		TextView nameView;
		TextView rankView;
		TextView totalCountView;
		TextView descView;
	}

	private class AuthorLoadTask extends AsyncTask<Void, Void, Boolean> {

		private List<SkinAuthorInfo> loadedAuthors;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			if (progressLayout != null && refreshLayout != null) {
				refreshLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			List<SkinAuthorInfo> authorResult = null;
			try {
				HttpUtil.RequestResult response = MjServerApiImpl.getInstance()
						.getAuthorSkinList(fromIndex, toIndex);
				// A 404 is taken as no more authors: loading stops for good and the task reports
				// failure without parsing.
				if (response.statusCode == 404) {
					// 全部读完啦
					result = false;
					loadedAll = true;
					return result;
				}
				authorResult = SkinPullParser.getInstance().getAuthorInfo(
						response.body);
				MojiLog.debug("SkinListBaseActivity", "result+" + response.body);
			} catch (Exception e) {
				e.printStackTrace();
				MojiLog.e("SkinListBaseActivity", e.getMessage() + "");
			}
			// 开始解析
			if (authorResult != null) {
				// 更新状态
				if (authorResult.size() < PAGE_SIZE) {
					// 已经加载完毕
					loadedAll = true;
				}
				// A page shorter than PAGE_SIZE, e.g. 7 authors for window 21..40, was marked
				// above as the last one.
				result = true;
				// 数据加入
				loadedAuthors = authorResult;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loading = false;
			if (progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
			}
			if (result) {
				authors.addAll(loadedAuthors);
				adapter.notifyDataSetChanged();
				// 更新下标
				fromIndex = toIndex + 1;
				// The window moves one page on: after 1..20, fromIndex becomes 21 and toIndex 21 +
				// 20 - 1 = 40.
				toIndex = fromIndex + PAGE_SIZE - 1;
			} else if (toIndex < 1 + PAGE_SIZE) {
				//如果请求第一页时就失败
				MojiLog.debug("SkinListBaseActivity", "准备显示云~");
				// Reached only when a first-page request fails, as toIndex is still 20 and below
				// 21; a failed later page, e.g. toIndex 40, shows no retry layout.
				if (progressLayout != null && refreshLayout != null) {
					progressLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
			// Once everything is loaded the footer goes; any exception from removeFooterView is
			// ignored so the task still finishes.
			if (loadedAll && listView != null && footerView != null) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_msg_refresh:
			fromIndex = 1;
			toIndex = PAGE_SIZE;
			new AuthorLoadTask().execute();
			break;

		default:
			break;
		}

	}
}
