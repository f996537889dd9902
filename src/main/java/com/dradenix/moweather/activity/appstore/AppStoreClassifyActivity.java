/*
 * Fetches the app store's categories for the intent's requestId on a background task and lists
 * them, each row showing an icon, a name and a formatted count. Tapping a row opens
 * AppStorePictureAdActivity with that category's id and name as requestId and requestName. A
 * failed or empty load shows the refresh layout, and clicking it starts another load unless one is
 * running. isLoading is set in onPreExecute and cleared in onPostExecute.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.appstore.AppClassifyInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.util.List;

/**
 * 应用商场分类页面
 */
public class AppStoreClassifyActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static String TAG = AppStoreClassifyActivity.class.getSimpleName();
	private List<AppClassifyInfo> classifyList;
	private boolean isLoading;
	private LinearLayout loadingLayout;
	private LinearLayout refreshLayout;
	private ListView listView;
	private ClassifyAdapter adapter;
	/**
	 * Passed to getCategory; -1 when the intent carries none.
	 */
	private int requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadClassifyTask().execute();
	}

	@Override
	protected void onPreInit() {
		requestId = getIntent().getIntExtra("requestId", -1);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(R.string.appstore_classify_title);
	}

	@Override
	protected void initListeners() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.ll_classify_listview);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(0xffffffff);
		listView.setSelector(R.color.transparent);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_load);
		refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.activity_appstore_classify);
	}

	@Override
	public void onClick(View v) {
		refreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		if (!isLoading) {
			new LoadClassifyTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// classifyList is the same list the adapter shows, since onPostExecute sets both together,
		// so the position maps straight to the tapped category.
		AppClassifyInfo classifyInfo = classifyList.get(position);
		Intent intent = new Intent(this, AppStorePictureAdActivity.class);
		intent.putExtra("requestId", classifyInfo.getCategory());
		intent.putExtra("requestName", classifyInfo.getName());
		startActivity(intent);
	}
	
	protected void showClassifyNum(TextView textView, String classifyNum) {
		if (!Util.isEmpty(classifyNum)) {
			try {
				int num = Integer.parseInt(classifyNum);
				if (num >= 10000) {
					// num / 10000 is integer division done before widening to float, so 123456
					// shows as 12.0 between the two label strings; counts under 10000 are shown as
					// given.
					float displayNum = num / 10000;
					if (textView != null && !"".equals(textView)) {
						textView.setText(getResources().getString(R.string.appstore_classify_num_left) 
								+ displayNum 
								+ "万" 
								+ getResources().getString(R.string.appstore_classify_num_right));
					}
				} else {
					if (textView != null && !"".equals(textView)) {
						textView.setText(getResources().getString(R.string.appstore_classify_num_left) 
								+ classifyNum 
								+ getResources().getString(R.string.appstore_classify_num_right));
					}
				}
			} catch (Exception error) {
				// A non-numeric count is logged and the label keeps its previous text, which for a
				// recycled row is the earlier category's count; the view is still made visible
				// below.
				MojiLog.error(TAG, "e" + error.getMessage());
			}
		}
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 长任务加载应用分类信息
	 */
	class LoadClassifyTask extends MojiAsyncTask<Boolean, Void, List<AppClassifyInfo>> {

		@Override
		protected List<AppClassifyInfo> doInBackground(Boolean... params) {
			List<AppClassifyInfo> classifyInfos = null;
			try {
				String json = MjServerApiImpl.getInstance().getCategory(requestId);
				if (!Util.isEmpty(json)) {
					// Parsing runs only for a non-empty response; an empty response or any
					// exception yields null, which onPostExecute treats as a failure and answers
					// with the refresh layout.
					classifyInfos = AppListParser.getInstance().parseAppClassifies(AppStoreClassifyActivity.this, json, 1);
				}
			} catch (Exception exception) {
				MojiLog.error(TAG, "", exception);
			}
			return classifyInfos;
		}

		@Override
		protected void onPostExecute(List<AppClassifyInfo> result) {
			super.onPostExecute(result);
			// Cleared before the cancel check, so even a cancelled task lets a later click start a
			// new load.
			isLoading = false;
			if (!isCancelled()) {
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				if (result != null && !result.isEmpty()) {
					// The adapter and list are bound only on the first successful load; a later
					// successful result leaves the shown list unchanged.
					if (adapter == null) {
						adapter = new ClassifyAdapter(result);
						classifyList = result;
						listView.setAdapter(adapter);
					}
				} else {
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}
	}

	/**
	 * ClassifyList的适配器
	 */
	
	class ClassifyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AppClassifyInfo> classifyList;

		public ClassifyAdapter(List<AppClassifyInfo> classifyInfos) {
			inflater = LayoutInflater.from(AppStoreClassifyActivity.this);
			classifyList = classifyInfos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so every field below is rebound on
			// each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.appstore_classify_item, null);
				holder.icon = (RemoteImageView) convertView.findViewById(R.id.riv_classify_remote_image);
				holder.name = (TextView) convertView.findViewById(R.id.tv_classify_name);
				holder.count = (TextView) convertView.findViewById(R.id.tv_classify_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String iconUrl = classifyList.get(position).getIcon();
			holder.icon.setTag(iconUrl);
			holder.icon.setUrl(iconUrl);
			holder.icon.setShowFrame(true);
			holder.icon.setFrameResource(R.drawable.skin_icon_bg);
			holder.icon.loadImage();
			holder.icon.setFadeIn(true);
			holder.icon.setCacheEnabled(true);
			holder.name.setText(classifyList.get(position).getName());
			showClassifyNum(holder.count, classifyList.get(position).getGameNum());
			// Reported on every bind, including when a recycled row scrolls back into view, so a
			// category can be counted more than once.
			StatUtil.reportEvent("appstore_classify_diaplay", classifyList.get(position).getName());

			return convertView;
		}

		@Override
		public int getCount() {
			return classifyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the AppClassifyInfo; onItemClick reads classifyList
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Holds the three views of one category row so getView finds them without repeated lookups.
	 */
	public static class ViewHolder {
		public RemoteImageView icon;
		public TextView name;
		public TextView count;
	}

}
