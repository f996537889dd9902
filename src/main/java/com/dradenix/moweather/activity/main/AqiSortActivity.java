/*
 * Shows a ranked list of cities by air quality index for the city id passed in the launching
 * intent. loadData sends that id to the server, and the response is parsed into sortDataList,
 * whose order gives each entry's rank. The current city's rank is then used to scroll the list to
 * its row. AqiSortAdapter reads sortDataList and the reversed flag directly, so switching the sort
 * only flips the flag and asks the adapter to redraw. The share button builds text naming the
 * worst and best cities from the same list and hands it to the system share chooser.
 */
package com.dradenix.moweather.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.AqiSortData;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 空气质量排行榜页面
 */
public class AqiSortActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 空气质量排行榜数据list */
	private List<AqiSortData> sortDataList;
	/** 排行榜listView */
	private ListView listView;
	/**
	 * Renders sortDataList; it is created in initViews but attached to listView only once the
	 * first response has arrived.
	 */
	private AqiSortAdapter adapter;
	/** 当前城市aqi排名 */
	private int currentRank;
	/** ImageButton 分享按钮 */
	private ImageButton shareButton;
	/** 其他布局上覆盖的当前城市aqi */
	private TextView aqiTextView;
	/** 城市id */
	private int cityId = 0;
	private RelativeLayout parentLayout;
	/** aqi数据发布时间 */
	private long publicTime;
	/** 加载时显示 */
	private LinearLayout loadingView;
	/** 初始化没有数据时，显示刷新按钮 */
	private LinearLayout emptyView;
	private TextView emptyText;
	/** 保存从后台获得的temp */
	private String tempText = "";
	/** 标题栏 */
	private View menuView;
	private RelativeLayout headLayout;
	/** aqi 切换排序按钮 */
	private LinearLayout sortButtonLayout;
	/** aqi数据更新时间显示text */
	private TextView publishTextView;
	private final static String TAG = AqiSortActivity.class.getSimpleName();
	/** 升序降序标志 ，true为升序 */
	private boolean reversed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadData uses the loading, empty and header views and the list, so it must run after
		// initViews has found them.
		loadData();
	}

	@Override
	protected void onPreInit() {
		// The extra key includes the trailing '=' and must match the sender exactly; without the
		// extra the id stays 0, and 0 is what is sent to the server.
		cityId = getIntent().getIntExtra("CityID=", 0);
	}

	@Override
	protected void onPostInit() {

		// 跟新标题栏
		menuView = LayoutInflater.from(this).inflate(R.layout.aqisort_menu,
				null);
		shareButton = (ImageButton) menuView.findViewById(R.id.aqi_sort_share);
		shareButton.setOnClickListener(this);
		initTitleBar();
		titleBar.setBackgroundResource(R.drawable.clear);
		addToTitleBar(menuView);
		titleNameView.setText(R.string.aqi_sort);
	}

	@Override
	protected void initViews() {

		listView = (ListView) findViewById(R.id.lv_aqi_sort);
		listView.setDivider(null);
		listView.setCacheColorHint(0);
		listView.setSelector(R.color.transparent);

		parentLayout = (RelativeLayout) findViewById(R.id.aqi_sort_parentLayout);
		aqiTextView = (TextView) findViewById(R.id.aqi);

		adapter = new AqiSortAdapter(this);

		loadingView = (LinearLayout) findViewById(R.id.aqi_loadingIV);

		emptyView = (LinearLayout) findViewById(R.id.aqiemptyView);
		emptyText = (TextView) findViewById(R.id.aqiemptyText);
		headLayout = (RelativeLayout) findViewById(R.id.rl_aqi_sort_head);
		sortButtonLayout = (LinearLayout) findViewById(R.id.ll_aqi_sort_button);
		publishTextView = (TextView) findViewById(R.id.tv_aqi_publish);
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.layout_aqi_sort);
		Util.initWindow(this);
	}

	@Override
	protected void initListeners() {
		aqiTextView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		sortButtonLayout.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Counts every change into a non-idle state, so a touch scroll that ends in a
				// fling can log two events.
				if (scrollState != SCROLL_STATE_IDLE) {
					StatUtil.onEvent(STAT_TAG.aqi_rank_slide);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless Util.canClick() allows them.
		if (Util.canClick()) {
			switch (v.getId()) {
			case R.id.aqi_sort_share:
				shareAqiSort();
				break;
			case R.id.ll_aqi_sort_button:
			// The sort bar and the overlaid AQI text both switch the direction; nothing is
			// refetched, and the adapter re-reads reversed when it redraws the rows.
			case R.id.aqi:
				StatUtil.onEvent(STAT_TAG.aqi_rank_switch_click);
				reversed = reversed ? false : true;
				adapter.notifyDataSetChanged();
				break;
			case R.id.aqiemptyView:
				// The empty view only appears after a response with no data, so tapping it retries
				// the request when a network is available.
				if (Util.isNetworkAvailable(AqiSortActivity.this)) {
					loadData();
				} else {
					Toast.makeText(AqiSortActivity.this,
							R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	}

	/***
	 * 
	 * @Description:分享按钮，跳转到更多分享界面
	 */
	private void shareAqiSort() {
		// The screenshot is saved under a fixed name in the app's private files, and the blog
		// picture path below rebuilds that same name, so the two must change together.
		Bitmap aqiBitmap = captureScreen();

		if (null != aqiBitmap) {
			SkinUtil.saveBitmapToPrivateDirForJPG(AqiSortActivity.this,
					"picture_to_share_aqi_sort.jpg", aqiBitmap);
		}

		String head = null;
		String time = "";
		try {
			head = getString(R.string.aqi_sort_share_head);
			;
			// Without data only the share head text is kept and a toast is shown, but the share
			// still goes ahead with that text, and time stays empty.
			if (sortDataList != null) {
				head += getString(R.string.aqi_sort_share_worst);
				// The main share text names the ten worst cities, while the QQ, WeChat and MMS
				// texts name the three worst.
				head += getWorstTenCitiesText();

				head += getString(R.string.aqi_sort_share_best);
				head += getBestCitiesText();

				time = MojiDateUtil.timeDayMonthFormat
						.format(new Date(publicTime));
				head += Util.formatPublishTime(time) + ".";
			} else {
				Toast.makeText(AqiSortActivity.this,
						getString(R.string.aqi_sort_share_noinfo),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			MojiLog.logException(AqiSortActivity.this, e);
		}

		String aqiSort = getString(R.string.aqi_sort);

		ShareData shareData = new ShareData();

		shareData.setActionBarTitle(aqiSort);
		shareData.setContent(head);
		shareData.setQq_title(aqiSort);
		shareData.setQq_summary(getString(R.string.aqi_sort_share_worst)
				+ getWorstCitiesText() + "\n"
				+ getString(R.string.aqi_sort_share_best) + getBestCitiesText());
		shareData
				.setQq_targetUrl("http://share.weather.example/pm25/rank/html/index.php");

		shareData.setWx_timeline_title(aqiSort);
		shareData.setWx_timeline_content(head);
		shareData.setWx_title(aqiSort);
		shareData.setWx_content(getString(R.string.aqi_sort_share_worst)
				+ getWorstCitiesText() + "\n"
				+ getString(R.string.aqi_sort_share_best) + getBestCitiesText());
		shareData
				.setWx_link_url("http://share.weather.example/pm25/rank/html/index.php");

		shareData.setBlog_content(head);

		shareData.setBlog_pic_url(Gl.getAppContext().getFilesDir().getPath()
				+ "/picture_to_share_aqi_sort" + ".jpg");
		shareData
				.setBlog_content_extend("http://share.weather.example/pm25/rank/html/index.php");

		shareData.setMms_content(getString(R.string.aqi_sort_share_head)
				+ getString(R.string.aqi_sort_share_worst)
				+ getWorstCitiesText()
				+ getString(R.string.aqi_sort_share_best)
				+ getBestCitiesText() + Util.formatPublishTime(time) + "。   ");

		shareData
				.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.AqiSortAct
						.ordinal());

		// Only the blog content reaches the system chooser, as plain text; the other ShareData
		// fields are filled but not read in this method.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, shareData.getBlog_content());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 
	 * @Description:更新排行榜 当前城市排名
	 */
	private void updateCurrentRank() {
		// Scans the whole list. If several entries are flagged as the current city, the last one
		// wins; if none is flagged, currentRank keeps its earlier value, which is 0 before any
		// match.
		for (int i = 0; i < sortDataList.size(); i++) {
			if (1 == sortDataList.get(i).isCurrentCity) {
				currentRank = sortDataList.get(i).rank;
			}
		}
	}

	/**
	 * 
	 * @Description: 解析json数据，获得排名的ListData
	 */
	private List<AqiSortData> parseAqiList(JSONObject jsonObject) {
		List<AqiSortData> tempsList = new ArrayList<AqiSortData>();
		try {
			// Rank comes from position in the result array, so the server's order is taken as the
			// ranking: the third entry gets rank 3.
			JSONArray result = jsonObject.getJSONArray("result");
			long time = 0;
			for (int i = 0; i < result.length(); i++) {
				AqiSortData data = new AqiSortData();
				JSONObject o = result.getJSONObject(i);
				data.aqi = o.getInt("aqi");
				data.rank = i + 1;
				data.province = o.getString("province_name");
				data.cityName = o.getString("city_name");
				data.cityId = o.getInt("city_id");
				data.isCurrentCity = o.getInt("is_currentCity");
				// Takes public_time from the first entry that gives a nonzero value and ignores it
				// on every later entry.
				time = (time == 0) ? o.getLong("public_time") : time;
				tempsList.add(data);
			}

			publicTime = time;
			// Only the hours and minutes of the publish time are shown in the header, for example
			// 14:30 passed to Util.formatPublishTime.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String timeText = sdf.format(new Date(publicTime));
			publishTextView.setText(Util.formatPublishTime(timeText));
		} catch (Exception e) {
			// On a parse error the entries added so far are still returned, and publicTime and the
			// header text are left unchanged.
			e.printStackTrace();
		}
		return tempsList;
	}

	/**
	 * 最差的3个城市
	 * 
	 * @return
	 */
	private String getWorstCitiesText() {
		String worstCitiesText = "";

		if (sortDataList != null) {
			// Walks from the last entry back over three entries (fewer in a shorter list), e.g.
			// size 20 visits 19, 18, 17; the last one visited ends with "; ", the others with a
			// backslash.
			for (int i = sortDataList.size() - 1; i > sortDataList.size() - 4 && i >= 0; i--) {
				if (i == Math.max(sortDataList.size() - 3, 0)) {
					worstCitiesText += sortDataList.get(i).cityName + "; ";
				} else {
					worstCitiesText += sortDataList.get(i).cityName + "\\";
				}
			}
		}
		return worstCitiesText;
	}

	/**
	 * 
	 * @Description: 获取最差城市的text
	 */
	private String getWorstTenCitiesText() {
		String worstCitiesText = "";

		if (sortDataList != null) {
			// Same walk over ten entries from the end, e.g. size 20 visits 19 down to 10.
			for (int i = sortDataList.size() - 1; i > sortDataList.size() - 11 && i >= 0; i--) {
				if (i == Math.max(sortDataList.size() - 10, 0)) {
					worstCitiesText += sortDataList.get(i).cityName + "; ";
				} else {
					worstCitiesText += sortDataList.get(i).cityName + "\\";
				}
			}
		}
		return worstCitiesText;
	}

	/**
	 * 
	 * @Description:获取最好城市的text
	 */
	private String getBestCitiesText() {

		String bestCitiesText = "";

		if (sortDataList != null) {
			// Indexes 0 to 2, or as many as the list has.
			for (int i = 0; i < 3 && i < sortDataList.size(); i++) {
				// min(2, size - 1) is the last index visited, so with 2 entries index 1 ends with
				// "; ".
				if (i == Math.min(2, sortDataList.size() - 1)) {
					bestCitiesText += sortDataList.get(i).cityName + "; ";
				} else {
					bestCitiesText += sortDataList.get(i).cityName + "\\";
				}
			}
		}
		return bestCitiesText;
	}

	/**
	 * 
	 * @Description:加载aqi数据 将城市id发送给后台
	 */
	private void loadData() {

		try {
			// Hides the empty view and header and shows the spinner until the response handler
			// runs.
			emptyView.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			JSONObject params = new JSONObject();
			// cityId is the value read from the intent, or 0 when it was absent.
			params.put("cityId", cityId);

			MojiAsynClient.getAqiRank(this, params,
					new MojiJsonHttpResponseHandler(this) {

						@Override
						protected void handleData(JSONObject data)
								throws Exception {
							loadingView.setVisibility(View.GONE);

							// A null payload shows the empty view as a tap-to-retry prompt instead
							// of the header.
							if (data != null) {
								headLayout.setVisibility(View.VISIBLE);
								List<AqiSortData> sortList = parseAqiList(data);
								// The parsed list replaces the old one before the rank lookup,
								// because updateCurrentRank reads sortDataList.
								sortDataList = sortList;
								updateCurrentRank();
							} else {
								emptyView.setVisibility(View.VISIBLE);
								emptyText
										.setText(getString(R.string.sns_notify_refresh));
							}

							// The adapter is set in both branches; with no data getCount returns 0
							// and the list shows no rows.
							listView.setAdapter(adapter);

							// 更新当前城市排名在列表的显示位置
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Rank is 1-based and list positions are 0-based, so rank 5
									// selects position 4, the current city's row in the unreversed
									// order.
									listView.setSelection(currentRank - 1);
								}
							});

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description:程序适配器
	 */
	private class AqiSortAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AqiSortAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns 0 until a response has set sortDataList, which also keeps getView from
			// reading a null list.
			return sortDataList != null ? sortDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AqiSortData data = null;
			/** 如果升序，则取出数据的结尾 */
			if (reversed) {
				data = sortDataList.get((sortDataList.size() - 1 - position));
			} else {
				data = sortDataList.get(position);
			}
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder stored in the tag, so every field set below has to be
			// written again for each row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.aqi_sort_item, null);
				viewHolder.aqiText = (TextView) convertView
						.findViewById(R.id.aqi_data);
				viewHolder.cityNameText = (TextView) convertView
						.findViewById(R.id.aqi_city_name);
				viewHolder.rankText = (TextView) convertView
						.findViewById(R.id.sort_number);
				viewHolder.provinceText = (TextView) convertView
						.findViewById(R.id.aqi_province_name);
				viewHolder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.sort_item_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.provinceText.setText(data.cityName.trim());
			viewHolder.position = position;

			viewHolder.cityNameText.setText(data.province.trim());

			TextPaint paintAqi = viewHolder.aqiText.getPaint();
			viewHolder.aqiText.setText(String.valueOf(data.aqi));

			TextPaint paint = viewHolder.rankText.getPaint();
			viewHolder.rankText.setText(String.valueOf(data.rank));

			// The current city's row gets a highlight background, and the others clear it to 0 so
			// a recycled highlighted row does not keep it.
			if (data.isCurrentCity == 1) {
				viewHolder.itemLayout
						.setBackgroundResource(R.drawable.aqi_sort_current_press);
			} else {
				viewHolder.itemLayout.setBackgroundResource(0);
			}

			// Bold text goes by screen position, not rank, so the top three rows are bold in
			// either direction.
			switch (position) {
			/** 列表前三个条目采用粗体显示 */
			case 0:
			case 1:
			case 2:
				paintAqi.setFakeBoldText(true);
				paint.setFakeBoldText(true);
				break;
			default:
				paintAqi.setFakeBoldText(false);
				paint.setFakeBoldText(false);
				break;
			}
			return convertView;
		}
	}

	/**
	 * 
	 * @Description:排行榜LisView 布局控件
	 */
	public static class ViewHolder {
		/** 城市名 */
		public TextView cityNameText;
		/** 省份名 */
		public TextView provinceText;
		/** aqi数据 */
		public TextView aqiText;
		/** 排名序号 */
		public TextView rankText;
		/** 条目的位置 */
		public int position;
		/** 条目背景布局 */
		public RelativeLayout itemLayout;
	}

}
