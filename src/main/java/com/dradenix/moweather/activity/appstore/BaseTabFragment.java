/*
 * Drives one app-store tab: it fetches a paged list of apps and a row of top banners on background
 * tasks, turns each app into a row inside a lazily scrolled vertical container, and fills a
 * cycling banner pager above it. Creation runs in a fixed order: onCreate sets up metrics, the
 * package receiver and the bitmap cache, then onCreateView binds views, adds the subclass header,
 * wires listeners and calls initContent. Paging state is shared between the tasks and the scroll
 * callbacks: nextToken, isLoading, noMoreData and contentHeight decide when loadMore fires.
 * Package and download callbacks re-read each row's AppInfo tag, so its action button follows the
 * install state.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.liveview.BitmapCache;
import com.dradenix.moweather.activity.liveview.LazyScrollView;
import com.dradenix.moweather.activity.liveview.LazyScrollView.OnScrollListener;
import com.dradenix.moweather.activity.main.WebViewActivity;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.data.appstore.TopBannerInfo;
import com.dradenix.moweather.receiver.AppStorePackageReceiver;
import com.dradenix.moweather.receiver.AppStorePackageReceiver.IPackageInfoAction;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.appstore.AsyncStasticUtil;
import com.dradenix.moweather.util.appstore.Downloader;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CityIndexControlView;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for an app-store tab. Subclasses supply the header view, the start of loading, and
 * the banner and app fetches; loadBanners and loadAppList run inside the tasks' doInBackground.
 */
public abstract class BaseTabFragment extends Fragment implements OnClickListener,
		OnTouchListener,  OnScrollListener,
		IPackageInfoAction {
	
	private static final String logTag = BaseTabFragment.class.getSimpleName();
	protected LazyScrollView scrollView;
	protected LinearLayout waterfallContainer, bottomProgress, loadLayout;
	protected LinearLayout bannerContainer;
	protected View headerView;
	protected BitmapCache bitmapCache;
	protected LayoutInflater layoutInflater;
	protected int itemCount;
	protected Animation leftInAnim, leftOutAnim, rightInAnim, rightOutAnim;
	protected boolean isFirstLoad, isLoading;
	protected int contentHeight;
	protected DisplayMetrics displayMetrics;
	protected float density;
	protected CycleSlipViewPager bannerPager;
	protected CityIndexControlView indexControl;
	protected RelativeLayout enterWrapper;
	protected List<TopBannerInfo> topBanners;
	protected int listType; // 列表样式
	private CycleSlipPagerAdapter bannerAdapter;
	/**
	 * Overwritten on every onCreate, so it refers to the most recently created tab fragment.
	 */
	public static BaseTabFragment instance;
	protected int categoryId;
	protected LinearLayout refreshLayout;
	public long lastLoadTime;
	protected LoadBigBannerTask bannerTask;
	protected LoadAppInfoTask appInfoTask;
	public final int tabType = 2;

	/**
	 * Sentinel for nextToken meaning no page has been loaded yet. While it is set, loadData and
	 * loadMore keep the bottom spinner hidden, and a null first page shows the refresh layout.
	 */
	public final String defaultDate = "0000-00-00";
	protected int pageIndex = 0;
	protected boolean noMoreData = false, isDisplayed = false;;
	protected int pageSize = 15, loadCount = 15;
	protected List<Object> bannerViews = new ArrayList<Object>();
	/**
	 * Paging cursor. After each non-empty page it takes the token of that page's last entry, and
	 * clearList resets it to defaultDate.
	 */
	protected String nextToken = defaultDate;
	public String adTitleKey = "AdTitle";
	public String adUrlKey = "AdUrl";
	protected boolean isRefreshing = false;
	/**
	 * Keyed by icon URL. A row is added only if its icon URL has not been seen since the last
	 * clearList, so two apps with the same icon URL give one row.
	 */
	protected Map<String, Boolean> displayedIcons = new HashMap<String, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		contentHeight = 0;
		// onDestroy calls reRegister with the same arguments.
		AppStorePackageReceiver.register(getActivity(), null);

		bitmapCache = new BitmapCache();
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		// With a null root the attach flag is ignored and the inflated layout itself is returned.
		View view = inflater.inflate(R.layout.layout_appstore_base_fragment, null, true);
		bindViews(view);

		// bindViews must run first because the header goes into bannerContainer. setupLayout then
		// sets categoryId, listeners and animations before the subclass's initContent starts
		// loading.
		headerView = createHeaderView();
		if (headerView != null) {
			bannerContainer.addView(headerView);
		}
		setupLayout();
		initContent();

		return view;
	}
	
	/**
	 * 根据App的状态获取Product的服务端重新定义的状态
	 */
	private int getAppState(AppInfo appInfo) {
		// An entry in AppUtil.statusByAppId overrides the app's own soft state. For example,
		// softstate 2 with a mapped status of 4 is shown as downloading.
		return AppUtil.statusByAppId.containsKey(appInfo.getAppid()) ? AppUtil.statusByAppId
				.get(appInfo.getAppid()) : appInfo.getSoftstate();
	}

	protected abstract View createHeaderView();

	protected abstract void initContent();

	private void initAnimations() {

		leftInAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.appstore_ad_left_in);
		leftOutAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.appstore_ad_left_out);
		rightInAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.appstore_ad_right_in);
		rightOutAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.appstore_ad_right_out);
	}
	
	

	private void setupLayout() {
		categoryId =getCategoryId2();
		loadLayout.setVisibility(View.VISIBLE);
		refreshLayout.setOnClickListener(this);
		scrollView.bindContent();
		scrollView.setOnScrollListener(this);

		initAnimations();
	}

	private void bindViews(View view) {
		scrollView = (LazyScrollView) view
				.findViewById(R.id.lsv_appsotre_scroll);
		waterfallContainer = (LinearLayout) view
				.findViewById(R.id.appstore_waterfall_container);
		bottomProgress = (LinearLayout) view.findViewById(R.id.appstore_bottom_progress);
		bannerContainer = (LinearLayout) view.findViewById(R.id.layout_banner_container);
		bannerContainer.setVisibility(View.VISIBLE);
		loadLayout = (LinearLayout) view.findViewById(R.id.layout_load);
		refreshLayout = (LinearLayout) view.findViewById(R.id.layout_appstore_refresh);

		indexControl = (CityIndexControlView) view
				.findViewById(R.id.appstore_index_control);
		// 8 dp of spacing between index dots, converted to pixels.
		indexControl.setSpacing((int) (8 * ResUtil.getDensity()));
		indexControl.setVisibility(View.VISIBLE);

		enterWrapper = (RelativeLayout) view
				.findViewById(R.id.realview_enter_wrapper);
		enterWrapper.setVisibility(View.VISIBLE);

		bannerPager = (CycleSlipViewPager) view
				.findViewById(R.id.banner_viewpager);

		// The adapter holds the same bannerViews list. LoadBigBannerTask refills that list in
		// place and then calls notifyDataSetChanged.
		bannerAdapter = new CycleSlipPagerAdapter(bannerViews, bannerPager,
				indexControl);
		bannerPager.setAdapter(bannerAdapter);
	}

	protected abstract	List<TopBannerInfo>  loadBanners();
	
	protected abstract    List<AppInfo> loadAppList();
	
	/**
	 * Default row height is 82 dp. Subclasses may override it, and the value is summed into
	 * contentHeight, which onScrollStop uses for its load-more threshold.
	 */
	protected float getItemHeight(AppInfo appInfo) {
		float h = 82 * ResUtil.getDensity();
		return h;
	}

	
	/** 联网下载数据 **/
	public	class LoadBigBannerTask extends	MojiAsyncTask<Boolean, Void, List<TopBannerInfo>>{
		@Override
		protected List<TopBannerInfo> doInBackground(Boolean... params) {
			return loadBanners();
		}
		
		@Override
		protected void onPostExecute(final List<TopBannerInfo> result) {
			super.onPostExecute(result);
			// A non-empty result rebuilds every banner page. A null or empty result hides the
			// banner wrapper and the index dots.
			if (result!=null&&!( result.isEmpty())) {
				topBanners = result;
					bannerViews.clear();
					indexControl.setVisibility(View.INVISIBLE);
					enterWrapper.setVisibility(View.VISIBLE);
					int bannerSize = topBanners.size();
					// Each banner is 10 dp narrower than the screen and keeps its aspect ratio.
					// For example, a 1080 px screen at density 3 gives 1050 px, so a 700x200 image
					// scales by 1.5 to 300 px high.
					float mBannerWidth = UiUtil.getScreenWidth()
							- 10 * ResUtil.getDensity();
					try {
						for (int i = 0; i < bannerSize; i++) {
							RemoteImageView remoteImageView = new RemoteImageView(
									getActivity());
							remoteImageView.setShowFrame(true);
							remoteImageView
									.setFrameResource(R.drawable.skin_banner_mask);
							remoteImageView
									.setPressEffect(false);
							final int index =i;
							remoteImageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Type "1" opens the link URL in a web view, and type "2"
									// opens the detail page with the link URL used as the app id.
									// The click is reported for every type, including unknown
									// ones.
									String type = result.get(index).getType();
									if ("1".equals(type)) {
										Intent intent = new Intent(
												getActivity(),
												WebViewActivity.class);
										intent.putExtra("AdTitle", result
												.get(index).getAdName());
										intent.putExtra("AdUrl", result
												.get(index).getLinkUrl());
										getActivity().startActivity(intent);
									} else if ("2".equals(type)) {
										Intent intent = new Intent(
												getActivity(),
												AppStoreDetailActivity.class);
										intent.putExtra("appid", result.get(index)
												.getLinkUrl());
										intent.putExtra(
												"appName",
												result.get(index).getAdName());
										intent.putExtra("downLoadCategory", result
												.get(index).getCategoryId());
										intent.putExtra("formRelativeApp", false);//是否为详情页的相关应用列表跳入
										getActivity().startActivity(
												intent);
									}
								
									AsyncStasticUtil.reportCount(result.get(index)
											.getId(), result.get(index).getAdName(),categoryId,result.get(index).getCategoryId());
								}
							});
							remoteImageView.setWidth((int) (mBannerWidth));
							float zoom = mBannerWidth
									/ (float) result.get(i).getWidth();
							remoteImageView.setHeight((int) (result.get(i)
									.getHeight() * zoom));
							// Only image URLs starting with "http" produce a page; other entries
							// are skipped.
							if (result.get(i).getImgUrl().startsWith("http")) {
								remoteImageView.setUrl(topBanners.get(i)
										.getImgUrl());
								remoteImageView.loadImage();
								bannerViews.add(remoteImageView);
							}
						}
						// The pager height comes from the first banner only, so every page shares
						// that height.
						float zoom = mBannerWidth
								/ (float) result.get(0).getWidth();
						bannerPager.setViewHeight((int) (result.get(0).getHeight() * zoom));
						bannerAdapter.notifyDataSetChanged();
						// With more than one banner the pager jumps to size * 1000, for example
						// 3000 for three banners, which puts it far from position zero.
						if (bannerViews.size() > 1) {
							bannerPager
									.setCurrentItem(bannerViews.size() * 1000, false);
						}

						indexControl.setVisibility(View.VISIBLE);
						indexControl.selectIndex(bannerSize, 0);
						// Auto-scroll every 5000 ms. onDestroy stops it.
						bannerAdapter.startAutoScroll(5000);
					} catch (Exception e) {
						MojiLog.error(logTag, e.getMessage());

						MojiLog.error(logTag, "error");
					}
				
			} else {
				enterWrapper.setVisibility(View.GONE);
				indexControl.setVisibility(View.GONE);
			}
		}
		
	}
	
public	class LoadAppInfoTask extends	MojiAsyncTask<Boolean, Void, List<AppInfo>>{
	@Override
	protected List<AppInfo> doInBackground(Boolean... params) {
		return loadAppList();
	}
	
	@Override
	protected void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		// A cancelled task, as onDestroy cancels both tasks, leaves the views untouched.
		if (!isCancelled()) {

			isLoading = false;
			hideProgress();
			loadLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			if (result != null && !result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					//应用ID或包名为空、版本号为0或界面已销毁时跳过该条数据
					if(Util.isEmpty(result.get(i).getAppid()) || getActivity()==null || result.get(i).getVersioncode() == 0 || Util.isEmpty(result.get(i).getPkgName())){
						continue;
					}
					// The state is refreshed before the row is built, so the button shows the
					// current install state.
					result.get(i).refreshState(getActivity());
					addAppItem(result, i);
				}
				
				// The cursor comes from the last entry even when that entry was skipped by the
				// filter above.
				nextToken = result.get(result.size() - 1).getToken();
			
			}
	
			// A null result on the first page shows the refresh layout, and tapping it reloads. A
			// null on a later page changes nothing, so a later scroll can retry. An empty list
			// sets noMoreData, which stops further loading from scrolling.
			if (result == null && defaultDate.equals(nextToken)) {
				itemCount = 0;
				refreshLayout.setVisibility(View.VISIBLE);
			} else if (result != null && result.isEmpty()) {
				noMoreData = true;
			}
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// isLoading blocks loadData and loadMore from starting another task until onPostExecute
		// clears it.
		isLoading = true;
	}
	private void addAppItem(List<AppInfo> result, int i) {
		float h = getItemHeight(result.get(i));
		contentHeight += h;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.height = (int) (82 * ResUtil.getDensity());
		
		if (!displayedIcons.containsKey(result.get(i).getIcon())) {
			displayedIcons.put(result.get(i).getIcon(), true);
			View view = createAppView(result.get(i));
			waterfallContainer.addView(view, lp);
			StatUtil.reportEvent("appstore_applist_diaplay",result.get(i).getAppid());
		}
		}
	
}

	public View createAppView(final AppInfo appInfo) {
		// Used as the running number in front of each name when listType is 2, for example "1.",
		// "2.".
		itemCount++;
		View talentView = layoutInflater.inflate(
				R.layout.item_appstroe_list, null);

		// 获取界面元素
		RemoteImageView remoteImageView = (RemoteImageView) talentView
				.findViewById(R.id.riv_appstore_remote_image);
		bindItemState(talentView, appInfo);
		// 为view设置我们自定义的数据
		talentView.setTag(appInfo);
         //下载安装按钮
		Button bnInstall = (Button) talentView.findViewById(R.id.btn_appstore_button);
		AppButtonListener appButtonListener = new AppButtonListener(appInfo,bnInstall);
		//为按钮添加监听器
		bnInstall.setOnClickListener(appButtonListener);
		// Integer resource that limits the description width in ems; the name is limited to five
		// fewer.
		int numberDesNum = getActivity().getResources().getInteger(R.integer.appstore_list_des_scale);
		
		TextView appName = (TextView) talentView.findViewById(R.id.tv_app_name);
		appName.setMaxEms(numberDesNum - 5);
		if (listType==2) {
			appName.setText(itemCount + "." + appInfo.getName());
		} else {
			appName.setText( appInfo.getName());
		}

		// 下载人数
		TextView downNumText = (TextView) talentView.findViewById(R.id.tv_appstore_down_num);
		setDownloadCount(appInfo.getDownload(),downNumText);
		// App简介
		TextView des = (TextView) talentView
				.findViewById(R.id.tv_appstore_description);
		// APP大小
		TextView size = (TextView) talentView.findViewById(R.id.tv_appstore_app_size);
		des.setMaxEms(numberDesNum);
		des.setText(appInfo.getDesc());
		if (!Util.isEmpty(appInfo.getSize())) {
			size.setVisibility(View.VISIBLE);
			size.setText(appInfo.getSize() + "M");
		}

		String icon = appInfo.getIcon();

		// onScrollStop later reads this URL to evict the icon from BitmapCache.
		remoteImageView.setTag(icon);
		remoteImageView.setUrl(icon);
		remoteImageView.setShowFrame(true);
		remoteImageView.setFrameResource(R.drawable.skin_icon_bg);
		remoteImageView.loadImage();
		remoteImageView.setFadeIn(true);
		remoteImageView.setCacheEnabled(true);
		remoteImageView.setBitmapCache(bitmapCache);
		talentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity()
						, AppStoreDetailActivity.class);
				intent.putExtra("appid", (appInfo).getAppid());
				intent.putExtra("appName", (appInfo).getName());
				intent.putExtra("downLoadCategory", categoryId);
				intent.putExtra("formRelativeApp", false);//是否为详情页的相关应用列表跳入
				startActivityForResult(intent, 2);
			}
		});
		return talentView;
	}

	/**
	 * Returns -1 only when the string is not valid JSON; a missing "listtype" key yields 0 through
	 * optInt.
	 */
	protected int parseListType(String result) {
		int listType = -1;
		try {
			JSONObject jsonObject = new JSONObject(result);
			listType = jsonObject.optInt("listtype");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listType;
	}

	protected void hideProgress() {
		bottomProgress.setVisibility(View.INVISIBLE);
	}
	/** 联网下载数据 **/
	protected void loadData() {
		if (!isLoading) {
			if (!defaultDate.equals(nextToken)) {
				showProgress();
			}
			appInfoTask  = new LoadAppInfoTask();
			appInfoTask.execute();
			lastLoadTime=System.currentTimeMillis();
			bannerTask = new LoadBigBannerTask();
			bannerTask.execute();
		}
	}
	protected void loadMore() {
		if (!isLoading) {
			if (!defaultDate.equals(nextToken)) {
				showProgress();
			}
			appInfoTask  = new LoadAppInfoTask();
			appInfoTask.execute();
		}
	}

	public void showProgress() {
		bottomProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Registered only on refreshLayout in setupLayout. It swaps the retry panel for the
		// loading panel, then clears and refetches everything.
		refreshLayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);

		reload();
		if (headerView != null && headerView.getVisibility() == View.GONE) {
			onHeaderHidden();
		}
	}

	protected void onHeaderHidden() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown releases cached bitmaps and cancels both tasks so their results do not reach
		// destroyed views.
		if (bitmapCache != null) {
			bitmapCache.clear();
		}

		AppStorePackageReceiver.reRegister(getActivity(), null);
		if (appInfoTask!=null&&!appInfoTask.isCancelled()) {
			appInfoTask.cancel(true);
		}
		if (bannerTask!=null&&!bannerTask.isCancelled()) {
			bannerTask.cancel(true);
		}
		if (bannerAdapter!=null) {
			bannerAdapter.stopAutoScroll();
		}
	
	}

	@Override
	public void onDownloadFinish() {
		// Each receiver callback and onResume rebinds every row's button to the latest package or
		// download state.
		refreshItemStates();
	}

	@Override
	public void onDownloading() {
		refreshItemStates();
	}

	@Override
	public void onPackageChanged() {
		refreshItemStates();
	}

	@Override
	public void onPackageRemoved() {
		refreshItemStates();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshItemStates();
	}

	@Override
	public void onTouchDown(MotionEvent e) {

	}

	@Override
	public void onTouchMove(MotionEvent e) {
	}

	@Override
	public void onScrolled(int l, int t, int oldl, int oldt) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onLoadStart() {

	}

	@Override
	public void onScrollStop() {
		// The area checked extends one screen height above and below the viewport. For example,
		// scrollY 3000, screen 1920 and view height 1800 give the band 1080 to 6720. Rows inside
		// it load their icon; rows outside cancel the load, show a blank drawable and are evicted
		// from the shared cache.
		int screenHeight = UiUtil.getScreenHeight();
		Rect rect = new Rect(scrollView.getScrollX(), scrollView.getScrollY()
				- screenHeight, scrollView.getScrollX()
				+ scrollView.getWidth(), scrollView.getScrollY()
				+ scrollView.getHeight() + screenHeight);

		for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
			Rect rect2 = new Rect();
			View childView = waterfallContainer.getChildAt(i);

			if (childView != null) {
				childView.getHitRect(rect2);
				RemoteImageView riv = (RemoteImageView) childView
						.findViewById(R.id.riv_appstore_remote_image);
				if (Rect.intersects(rect, rect2)) {
					riv.loadImage();
				} else {
					riv.cancelLoad();
					riv.setImageResource(com.dradenix.moweather.R.drawable.clear);
					BitmapCache.getInstance().remove(riv.getUrl());
				}
			}
		}

		// Loads more when less than two screen heights of content remain below the scroll
		// position. For example, contentHeight 5000 and scrollY 1500 leave 3500, which is under
		// 3840 at 1920 px, so loadMore runs.
		if (contentHeight - scrollView.getScrollY() < displayMetrics.heightPixels * 2
				&& !noMoreData && !isLoading) {
			loadMore();
		}
	}

	@Override
	public void onScrollReset() {

	}

	@Override
	public void onBottomReached() {
		if (!noMoreData) {
			loadMore();
		}
	}

	@Override
	public void onTopReached() {

	}

	@Override
	public void onSizeChanged2() {
		waterfallContainer.requestLayout();
	}

	// 刷新下载状态
	protected void refreshItemStates() {
		for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
			View child = waterfallContainer.getChildAt(i);
			Object tag = child.getTag();
			// Only rows tagged with an AppInfo are rebound; other children are skipped.
			if ((tag != null) && tag instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) tag;
				appInfo.refreshState(getActivity());
				bindItemState(child, appInfo);
			}
		}
	}

	public void reload() {
		clearList();
		loadData();

	}

	/**
	 * Resets paging so the next loadData starts again from the first page with no icons counted as
	 * shown.
	 */
	public void clearList() {
		waterfallContainer.removeAllViews();
		loadCount = 10;
		nextToken = defaultDate;
		contentHeight = 0;
		displayedIcons.clear();
	}

	// 绑定ItemView的状态
	protected void bindItemState(View item, AppInfo appInfo) {
		Button bn = (Button) item.findViewById(R.id.btn_appstore_button);
		int state = getAppState(appInfo);

		// State 5 is install, 4 is downloading with the button disabled, 3 is update, 1 is open
		// and 2 is download. Any other value leaves the button as inflated.
		if (state == 5) {
			bn.setText(ResUtil.getStringById(R.string.install));
			bn.setClickable(true);
			bn.setEnabled(true);
			bn.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (state == 4) {
			bn.setText(ResUtil.getStringById(R.string.app_downloading));
			bn.setClickable(false);
			bn.setEnabled(false);
			bn.setBackgroundResource(R.drawable.common_btn_gray);
		} else if (state == 3) {
			bn.setText(ResUtil.getStringById(R.string.updated_only));
			bn.setClickable(true);
			bn.setEnabled(true);
			bn.setBackgroundResource(R.drawable.appstore_btn_red_selector);
		} else if (state == 1) {
			bn.setText(ResUtil.getStringById(R.string.open));
			bn.setClickable(true);
			bn.setEnabled(true);
			bn.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (state == 2) {
			bn.setText(ResUtil.getStringById(R.string.download));
			bn.setClickable(true);
			bn.setEnabled(true);
			bn.setBackgroundResource(R.drawable.common_btn_green_selector);
		}
	}

	private class AppButtonListener implements OnClickListener {
		private AppInfo appInfo;

		public AppButtonListener(AppInfo appInfo, Button bnInstall) {
			this.appInfo = appInfo;
		}
		
		@Override
		public void onClick(View arg0) {
			//安装下载进行直接跳转
			int state = appInfo.getSoftstate();
		
			if (state == 2) {
				if (!AppUtil.statusByAppId.containsKey(appInfo.getAppid())) {
						Downloader.getInstance(Gl.getAppContext()).startDownload(true, 0,  1, appInfo.getLinkurl(), appInfo.getPkgName(), 
						appInfo.getAppid(), appInfo.getName(), categoryId, appInfo.getVersioncode(), null,  1);
				}
			} else if (state == 1) {
				String mPkg = appInfo.getPkgName();
				if (!Util.isEmpty(mPkg)) {
					AppUtil.launchApp(getActivity(), mPkg);
				}
			} else if (state == 3) {
				if (!AppUtil.statusByAppId.containsKey(appInfo.getAppid())) {
					Downloader.getInstance(Gl.getAppContext()).startDownload(true, 0,  1, appInfo.getLinkurl(), appInfo.getPkgName(), 
							appInfo.getAppid(), appInfo.getName(), categoryId, appInfo.getVersioncode(), null,  1);
				}
			}else if (state==4) {//正在下载中
				Toast.makeText(getActivity(), R.string.rc_downloading, Toast.LENGTH_SHORT).show();	
			}else if (state==5) {
				//apk名称
				String apkName = appInfo.getPkgName() + appInfo.getAppid() + ".apk";
				if (apkName != null && 
						AppUtil.hasDownloadedApk(getActivity(), apkName)) {
					//安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider",
							new File(Constants.PATH_SD_DOWNLOAD_FILE,apkName)), "application/vnd.android.package-archive");
					getActivity().startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Counts of 10000 or more are divided by 10000 and shown with the ten-thousand unit, for
	 * example "25300" becomes 2. Smaller counts are shown as given. A non-numeric string is logged
	 * and leaves the text unchanged, and the view is made visible in every case.
	 */
	public  void setDownloadCount(String downLoadCount,TextView countNumTv){
		if (!Util.isEmpty(downLoadCount)) {
			try {
				int count = Integer.parseInt(downLoadCount);
				if (count >= 10000) {
					int counttemp = count / 10000;

					if (countNumTv != null && !"".equals(countNumTv)) {
						countNumTv.setText(counttemp + "万"+ getResources().getString(R.string.appstore_down_num));
					}
				} else {
					if (countNumTv != null && !"".equals(countNumTv)) {
							countNumTv.setText(downLoadCount+ getResources().getString(R.string.appstore_down_num));
					}
				}
			} catch (Exception exception) {
				MojiLog.debug(logTag, exception.getMessage());
			}
		}
		countNumTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Category id of the currently selected tab in the selector activity, or 1 when that activity
	 * or its tabHost is not available.
	 */
	private int  getCategoryId2(){
		int id=1;
		if (AppStoreSelectorActivity.instance!=null&&AppStoreSelectorActivity.instance.tabHost!=null) {
		int index=AppStoreSelectorActivity.instance.tabHost.getCurrentTab();
		id=AppStoreSelectorActivity.instance.tabInfos.get(index).getCategoryid();
		
			
		}
		return id;
	}
}
