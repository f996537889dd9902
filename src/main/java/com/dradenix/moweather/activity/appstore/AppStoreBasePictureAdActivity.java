/*
 * Shows a paged, vertically stacked list of app entries on a background task, with the data coming
 * from the subclass's loadAppList. Each page's items are filtered, deduplicated by icon URL and
 * inflated into rows, and each row's button text follows the app's install or download state. The
 * last item's token marks where the next page starts, and the initial token value marks that
 * nothing is loaded yet. Scrolling near the estimated content end, reaching the bottom or tapping
 * refresh starts the next load, and isLoading keeps one task running at a time. Package and
 * download callbacks, plus onResume, re-read every row's state and redraw its button.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.liveview.BitmapCache;
import com.dradenix.moweather.activity.liveview.LazyScrollView;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.receiver.AppStorePackageReceiver;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.appstore.Downloader;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用商场应用列表页面(抽象类，屏蔽不同位置的差异)
 */
public abstract class AppStoreBasePictureAdActivity extends
		BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
		LazyScrollView.OnScrollListener, AppStorePackageReceiver.IPackageInfoAction {

	private static final String TAG = AppStoreBasePictureAdActivity.class.getSimpleName();
	
	// 是否到底
	protected boolean isAllLoaded = false;
	// 请求数据条数
	protected int requestCount = 15;
	/**
	 * Category id from the launching intent, -1 when absent; it is forwarded to the detail screen
	 * and to each download started here.
	 */
	protected int requestId;
	/**
	 * Paging cursor: clearList resets it to this initial value, and each non-empty page replaces
	 * it with the token of that page's last item. While it holds the initial value, loadAppInfo
	 * skips the bottom spinner, and onPostExecute treats an empty or failed result as an empty
	 * list rather than the end of the list.
	 */
	protected String token = "0000-00-00";
	protected int pageType;
	protected int itemCount;
	protected TextView notifyText;
	/**
	 * Icon URLs already shown; addAppItem skips any later item with the same icon, so one entry
	 * per icon survives across pages until clearList empties the map.
	 */
	protected Map<String, Boolean> addedIcons = new HashMap<String, Boolean>();
	private LinearLayout bottomProgress;
	/**
	 * Estimated pixel height of the rows, summed from getItemHeight rather than measured;
	 * onScrollStop compares it with the scroll offset to decide when to prefetch.
	 */
	private int contentHeight;
	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;
	/**
	 * True from the task's onPreExecute until a non-cancelled onPostExecute; it guards loadAppInfo
	 * and the prefetch check against overlapping tasks.
	 */
	private boolean isLoading;
	private LinearLayout loadingLayout;
	private LinearLayout refreshLayout;
	private LazyScrollView scrollView; 
	private LoadAppInfoTask loadTask;
	private String requestName;
	private List<RemoteImageView> imageViews = new ArrayList<RemoteImageView>();
	protected View headerView;
	private LinearLayout waterfallContainer;
	
	/**
	 * Static handle to the live list screen, set in onPreInit and cleared in onDestroy.
	 */
	public static AppStoreBasePictureAdActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListeners also calls loadAppInfo. isLoading is set only in the task's onPreExecute, so a
		// second call sees it already true and does not start a second task.
		loadAppInfo();
	}

	@Override
	protected void onPreInit() {
		displayMetrics = getResources().getDisplayMetrics();
		contentHeight = 0;
		inflater = this.getLayoutInflater();
		// Registers this activity for package and download events; onDownloading,
		// onDownloadFinish, onPackageRemoved and onPackageChanged all redraw buttons through
		// refreshAppStates.
		AppStorePackageReceiver.register(this, null);
		instance = this;
		requestId = getIntent().getIntExtra("requestId", -1);
		requestName = getIntent().getStringExtra("requestName");
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.activity_appstore_classify_base);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(requestName);
	}
	
	/**
	 * 获取应用状态，优先使用下载记录中的状态
	 * 
	 * @param app
	 */
	private int getAppState(AppInfo app) {
		// A status in the download tracking map for this app id wins over the softstate parsed
		// with the item, so a recorded download state shows even when the listing says otherwise.
		if (AppUtil.statusByAppId.containsKey(app.getAppid())) {
			return AppUtil.statusByAppId.get(app.getAppid()).intValue();
		} else {
			return app.getSoftstate();
		}
	}

	@Override
	protected void initListeners() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setOnClickListener(this);
		refreshLayout.setClickable(true);
		loadAppInfo();
		scrollView.bindContent();
		scrollView.setOnScrollListener(this);
	}

	@Override
	protected void initViews() {
		scrollView = (LazyScrollView) findViewById(R.id.lsv_appsotre_scroll);
		waterfallContainer = (LinearLayout) findViewById(R.id.appstore_waterfall_container);
		bottomProgress = (LinearLayout) findViewById(R.id.appstore_bottom_progress);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_load);
		refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);
		notifyText = (TextView) findViewById(R.id.tv_notify_text);
	}

	/**
	 * 计算每个Item高度
	 */
	protected float getItemHeight(AppInfo app) {
		// Fixed 82dp row converted to pixels, e.g. 246 px at density 3. A subclass override
		// changes only the contentHeight estimate, because addAppItem sets the row height to 82dp
		// separately.
		return 82.0F * ResUtil.getDensity();
	}

	/**
	 * 获取服务器返回的数据属性listtype
	 * 
	 * @return listtype,解析失败时返回-1
	 */
	protected int getListType(String data) {
		int type = -1;
		try {
			JSONObject gameObject = new JSONObject(data);
			// optInt returns 0 when the key is missing or not numeric, so -1 comes back only when
			// the text is not a JSON object.
			type = gameObject.optInt("listtype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * 添加应用
	 */
	public View createAppItem(final AppInfo app) {
		// Counted before the name is set, so with pageType 3 the third row created reads 3.Name.
		itemCount += 1;
		View view = inflater.inflate(R.layout.item_appstroe_list, null);
		final View item = view;
		
		RemoteImageView imageView = (RemoteImageView) item.findViewById(R.id.riv_appstore_remote_image);
		updateButton(item, app);
		// The AppInfo tag is what refreshAppStates looks for when it walks the container's
		// children.
		item.setTag(app);
		Button button = (Button) item.findViewById(R.id.btn_appstore_button);
		button.setOnClickListener(new DownloadClickListener(app, button));
		int des_scale = getResources().getInteger(R.integer.appstore_list_des_scale);
		
		// 类型3的列表需要添加序号
		TextView tv_app = (TextView) item.findViewById(R.id.tv_app_name);
		// The name gets five ems less than the description; both widths come from the same integer
		// resource.
		tv_app.setMaxEms(des_scale - 5);
		if (pageType == 3) {
			tv_app.setText(itemCount + "." + app.getName());
		} else {
			tv_app.setText(app.getName());
		}
		TextView tv_downNum = (TextView) item.findViewById(R.id.tv_appstore_down_num);
		showDownloadNum(app.getDownload(),tv_downNum);
		TextView tv_des = (TextView) item.findViewById(R.id.tv_appstore_description);
		TextView tv_size = (TextView) item.findViewById(R.id.tv_appstore_app_size);
		tv_des.setMaxEms(des_scale);
		tv_des.setText(app.getDesc());
		
		// Size is shown with an M suffix only when present; otherwise the view keeps its layout
		// visibility.
		if (!Util.isEmpty(app.getSize())) {
			tv_size.setVisibility(View.VISIBLE);
			tv_size.setText(app.getSize() + "M");
		}
		final String url = app.getIcon();
		// The URL is also kept on the view; onScrollStop reads it back through getUrl to evict the
		// bitmap from BitmapCache.
		imageView.setTag(url);
		imageView.setUrl(url);
		imageView.setShowFrame(true);
		imageView.setFrameResource(R.drawable.skin_icon_bg);
		imageView.loadImage();
		imageView.setFadeIn(true);
		imageView.setCacheEnabled(true);
		
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppStoreBasePictureAdActivity.this,
						AppStoreDetailActivity.class);
				intent.putExtra("appid", app.getAppid());
				intent.putExtra("appName", app.getName());
				intent.putExtra("downLoadCategory", requestId);
				intent.putExtra("formRelativeApp", false);
				// Opens the detail screen for this app with request code 2, passing the category
				// id as downLoadCategory and formRelativeApp as false.
				startActivityForResult(intent, 2);
			}
		});
		
		return item;
	}
	
	/**
	 * 隐藏加载进度条
	 */
	protected void hideBottomProgress() {
		bottomProgress.setVisibility(View.INVISIBLE);
	}

	protected void loadAppInfo() {
		if (!isLoading) {
			// The bottom spinner is shown only for later pages; the first page relies on the
			// full-screen loading layout made visible in initListeners or onClick.
			if (!"0000-00-00".equals(token)) {
				showBottomProgress();
			}
			// loadTask keeps the latest task so onDestroy can cancel it.
			loadTask = new LoadAppInfoTask();
			loadTask.execute();
		}
	}

	/**
	 * 显示加载进度条
	 */
	public void showBottomProgress() {
		bottomProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		refreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// refresh clears the rows and reloads the first page; when the subclass's header is
		// hidden, reloadList lets the subclass load its own part again.
		refresh();

		if (headerView != null && headerView.getVisibility() == View.GONE) {
			reloadList();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
		// Unregisters the receiver registered in onPreInit. The task is cancelled so that
		// onPostExecute does not touch the views of a destroyed activity.
		AppStorePackageReceiver.reRegister(this, null);
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onDownloading() {
		refreshAppStates();
	}

	@Override
	public void onDownloadFinish() {
		refreshAppStates();
	}

	@Override
	public void onPackageRemoved() {
		refreshAppStates();
	}

	@Override
	public void onPackageChanged() {
		refreshAppStates();
	}

	@Override
	public void onTopReached() {
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAppStates();
	}

	@Override
	public void onTouchDown(MotionEvent event) {
	}

	@Override
	public void onScrollStop() {
		//根据竖直滚动了多少toprect
		int offset = UiUtil.getScreenHeight();
		// The window spans one screen height above and below the visible area, so rows just off
		// screen keep their icons and a short scroll does not reload them.
		Rect topRect = new Rect(scrollView.getScrollX(), scrollView.getScrollY()- offset, scrollView.getScrollX()+ scrollView.getWidth(),
				scrollView.getScrollY() + scrollView.getHeight() + offset);

		for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
			Rect tempRect = new Rect();
			View child = waterfallContainer.getChildAt(i);
			if (child != null) {
				child.getHitRect(tempRect);
				RemoteImageView iv = (RemoteImageView) child.findViewById(R.id.riv_appstore_remote_image);
				// Rows inside the window load their icon. Rows outside stop any pending load, show
				// a blank drawable and drop the bitmap from the shared cache to free memory, then
				// reload when they return to the window.
				if (Rect.intersects(topRect, tempRect)) {
					iv.loadImage();
				}else {
					iv.cancelLoad();
					iv.setImageResource(R.drawable.clear);
					//清除内存
					BitmapCache.getInstance().remove(iv.getUrl());
				}
			}
		}
		// Prefetches when less than two screens of estimated content remain below the scroll
		// position. For example, contentHeight 3000, scrollY 1200 and a 1000 px screen give 1800 <
		// 2000, so the next page loads.
		if ((contentHeight - scrollView.getScrollY() < displayMetrics.heightPixels * 2) && !isAllLoaded && !isLoading) {
			loadAppInfo();
		}
		
	}

	@Override
	public void onScrollReset() {
	}

	@Override
	public void onBottomReached() {
		// Reaching the bottom loads the next page unless an empty page has already marked the list
		// complete; loadAppInfo itself drops the call while a task runs.
		if (!isAllLoaded) {
			loadAppInfo();
		}
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onTouchMove(MotionEvent event) {
	}

	@Override
	public void onScrolled(int lastX, int lastY, int oldX, int oldY) {
	}

	@Override
	public void onSizeChanged2() {
		waterfallContainer.requestLayout();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * 供子类重写
	 */
	protected void reloadList() {
		
	}

	/**
	 * 刷新列表中各应用的状态
	 */
	public void refreshAppStates() {
		for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
			View view = waterfallContainer.getChildAt(i);
			Object object = view.getTag();
			// Only children tagged with an AppInfo by createAppItem are updated; refreshState
			// re-reads the state before updateButton redraws the button from it.
			if (object != null && object instanceof AppInfo) {
				AppInfo app = (AppInfo) object;
				app.refreshState(this);
				updateButton(view, app);
			}
		}
	}

	/**
	 *重新加载列表
	 */
	public void refresh() {
		clearList();
		loadAppInfo();
	}

	/**
	 *清除LinearLayout和一些设置
	 */
	public void clearList() {
		waterfallContainer.removeAllViews();
		// Resets paging: the initial token makes the next load a first-page request, and emptying
		// addedIcons lets the same icons be added again.
		requestCount = 10;
		token = "0000-00-00";
		contentHeight = 0;
		addedIcons.clear();
	}

	/**
	 * 判断应用状态，根据应用状态，显示按钮内容
	 * 
	 * @param info
	 */
	protected void updateButton(View view, final AppInfo info) {
		Button button = (Button) view.findViewById(R.id.btn_appstore_button);
		// Statuses 1 to 5 map to open, download, update, downloading and install. Downloading is
		// the only state that disables the button, and any other value leaves the button as it is.
		int status = getAppState(info);
		if (status == 5) { // 安装
			button.setText(ResUtil.getString(R.string.install));
			button.setClickable(true);
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (status == 4) {
			// 下载中
			button.setText(ResUtil.getString(R.string.app_downloading));
			button.setClickable(false);
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.common_btn_gray);
		} else if (status == 3) {
			// 更新
			button.setText(ResUtil.getString(R.string.updated_only));
			button.setClickable(true);
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.appstore_btn_red_selector);
		} else if (status == 1) {
			// 已经安装过了
			button.setText(ResUtil.getString(R.string.open));
			button.setClickable(true);
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (status == 2) {
			// 下载
			button.setText(ResUtil.getString(R.string.download));
			button.setClickable(true);
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.common_btn_green_selector);
		}
	}

	/**
	 * 显示下载次数
	 */
	protected void showDownloadNum(String downloadNum, TextView textView) {
		if (!Util.isEmpty(downloadNum)) {
			try {
				// Counts of 10000 and above are shown in units of 万 using integer division, e.g.
				// 123456 gives 12万; smaller counts are shown as given. A non-numeric string throws
				// and is logged, and the text stays unchanged though the view is still made
				// visible.
				int num = Integer.parseInt(downloadNum);
				if (num >= 10000) {
					int displayNum = num / 10000;
					if (textView != null && !"".equals(textView)) {
						textView.setText(displayNum + "万" + getResources().getString(R.string.appstore_down_num));
					}
				} else if (textView != null && !"".equals(textView)) {
					textView.setText(downloadNum + getResources().getString(R.string.appstore_down_num));
				}
			} catch (Exception e) {
				MojiLog.warn(TAG, e.getMessage());
			}
		}
		textView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 应用按钮点击监听器
	 */
	private class DownloadClickListener implements View.OnClickListener {

		private AppInfo appInfo;

		private Button button;

		public DownloadClickListener(AppInfo appInfo, Button button) {
			this.appInfo = appInfo;
			this.button = button;
		}

		@Override
		public void onClick(View view) {
			// Reads the softstate stored on the item rather than the download-tracking status that
			// getAppState prefers for the button text.
			int status = appInfo.getSoftstate();
			if (status == 2) {
				// 从没下过载
				if (!AppUtil.statusByAppId.containsKey(appInfo.getAppid())) {
					Downloader.getInstance(AppStoreBasePictureAdActivity.this)
							.startDownload(true, 0, 1,
									appInfo.getLinkurl(),
									appInfo.getPkgName(), appInfo.getAppid(),
									appInfo.getName(), requestId,
									appInfo.getVersioncode(), null, 1);

				}
			} else if (status == 1) {
				// 打开
				String packageName = appInfo.getPkgName();
				if (!Util.isEmpty(packageName)) {
					AppUtil.launchApp(AppStoreBasePictureAdActivity.this, packageName);
				}
			} else if (status == 3) {
				// 更新
				if (!AppUtil.statusByAppId.containsKey(appInfo.getAppid())) {
					Downloader.getInstance(AppStoreBasePictureAdActivity.this)
							.startDownload(true, 0, 1,
									appInfo.getLinkurl(),
									appInfo.getPkgName(), appInfo.getAppid(),
									appInfo.getName(), requestId,
									appInfo.getVersioncode(), null, 1);
				}
			} else if (status == 4) {
				Toast.makeText(AppStoreBasePictureAdActivity.this, R.string.rc_downloading,
						Toast.LENGTH_SHORT).show();
			} else if (status == 5) {
				// 安装
				String appFileName = appInfo.getPkgName() + appInfo.getAppid()
						+ ".apk";
				if (appFileName != null
						&& AppUtil.hasDownloadedApk(
								AppStoreBasePictureAdActivity.this, appFileName)) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// FileProvider with the app's own .fileprovider authority turns the file into
					// a content URI, and the read-permission flag lets the installer open it.
					installIntent.setDataAndType(FileProvider.getUriForFile(AppStoreBasePictureAdActivity.this,
							getPackageName() + ".fileprovider", new File(Constants.PATH_SD_DOWNLOAD_FILE, appFileName)),
							"application/vnd.android.package-archive");
					startActivity(installIntent);
				}
			}
		}
	}

	/**
	 * 加载应用列表
	 */
	public class LoadAppInfoTask extends
			MojiAsyncTask<Boolean, Void, List<AppInfo>> {

		@Override
		protected List<AppInfo> doInBackground(Boolean... params) {
			return loadAppList();
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			// A cancelled task, e.g. one cancelled in onDestroy, returns without touching the
			// views or clearing isLoading.
			if (!isCancelled()) {
				isLoading = false;
				hideBottomProgress();
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);

				if (result != null && !result.isEmpty()) {
					for (int i = 0; i < result.size(); i++) {
						// Items without an app id, with version code 0 or without a package name
						// are dropped; the rest get their state refreshed before a row is built.
						if (Util.isEmpty(result.get(i).getAppid())) {
							continue;
						} else if (result.get(i).getVersioncode() == 0) {
							continue;
						} else if (Util.isEmpty(result.get(i).getPkgName())) {
							continue;
						} else {

							// 检测是否已经下载已完成或未完成或已安装
							result.get(i).refreshState(AppStoreBasePictureAdActivity.this);
							// 添加列表条目
							addAppItem(result, i);
						}
					}
					// The cursor comes from the last item of the page even when the filter above
					// dropped that item.
					token = result.get(result.size() - 1).getToken();
				}
				// A failed first load offers a clickable retry. An empty first page, or a page
				// where no row exists because every item was filtered or duplicated, shows a
				// non-clickable notice. An empty later page marks the list complete, and a failed
				// later page falls through so the next scroll retries it.
				if (result == null && "0000-00-00".equals(token)) {
					itemCount = 0;
					notifyText.setText(R.string.sns_notify_click_refresh);
					refreshLayout.setVisibility(View.VISIBLE);
					refreshLayout.setClickable(true);
				} else if (result != null && result.isEmpty()
						&& "0000-00-00".equals(token)) {
					itemCount = 0;
					notifyText.setText(R.string.classify_refresh_des);
					refreshLayout.setVisibility(View.VISIBLE);
					refreshLayout.setClickable(false);
				} else if (result != null && !result.isEmpty()
						&& waterfallContainer.getChildCount() == 0) {
					itemCount = 0;
					notifyText.setText(R.string.classify_refresh_des);
					refreshLayout.setVisibility(View.VISIBLE);
					refreshLayout.setClickable(false);
				} else if (result != null && result.isEmpty()) {
					isAllLoaded = true;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		/**
		 * Adds the estimate to contentHeight before the icon check, so skipped duplicates still
		 * count toward the prefetch estimate.
		 */
		private void addAppItem(List<AppInfo> result, int i) {
			// 计算下载的单独条目的高度
			float estimatedHeight = getItemHeight(result.get(i));
			// 一行占据了多高
			contentHeight += estimatedHeight;
			// 瀑布流的布局方式
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every row is laid out at a fixed 82dp regardless of getItemHeight.
			lp.height = (int) (82.0F * ResUtil.getDensity());

			// 当图片url不存在时才去添加view
			if (!addedIcons.containsKey(result.get(i).getIcon())) {
				// Keyed by icon URL: an item whose icon matches an earlier row, on this page or an
				// earlier one, is skipped and not reported.
				addedIcons.put(result.get(i).getIcon(), true);
				View item = createAppItem(result.get(i));
				waterfallContainer.addView(item, lp);

				// One display event per added row, carrying the app id.
				StatUtil.reportEvent("appstore_applist_diaplay",
						result.get(i).getAppid());
			}
		}
	}

	/**
	 * 获得相应的应用信息数据( 应用必须数组：包含 icon, 应用名称，概述，下载数……)
	 */
	protected abstract List<AppInfo> loadAppList();
}
