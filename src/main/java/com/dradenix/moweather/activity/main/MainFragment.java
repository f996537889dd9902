/*
 * Hosts the main weather screen: a title bar with the city name, local date, alarm badge and a
 * more-menu popup, above a pager holding one WeatherFragment page per configured city slot.
 * onCreateView builds the views in a fixed order and then registers with EventBus, so the three
 * onEventMainThread handlers can select, add or reset pages and update the badges. The static
 * instance field lets other screens reach the live fragment, and the fragment reaches the activity
 * the same way through MainActivity.instance. Sharing turns the current city's forecast into share
 * text and captures a screenshot composited over a freshly drawn weather scene on a background
 * thread.
 */
package com.dradenix.moweather.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.settings.SuggestActivity;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.animation.SceneFactory;
import com.dradenix.moweather.animation.base.Scene;
import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.AddCityEvent;
import com.dradenix.moweather.data.event.ChangeCityEvent;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.BadgeUtil;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.image.BitmapUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.BadgeLayout;
import com.dradenix.moweather.view.BadgeView;
import com.dradenix.moweather.view.CityIndexControlView;
import com.dradenix.moweather.view.MyViewPager;
import com.dradenix.moweather.view.TitleBarLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainFragment extends Fragment implements View.OnClickListener {
	public TextView titleNameView;
	protected ImageView titleBackView;
	protected RelativeLayout titleBarContainer;
	public MainPagerAdapter pagerAdapter;
	public TitleBarLayout titleBar;
	private TextView dateView;
	private ImageButton shareButton;
	public CityIndexControlView cityIndexControl;
	public MyViewPager mainPager;
	private CDialogManager dialogManager;

	private PopupWindow moreMenuWindow;
	private BadgeLayout feedbackBadge;
	private BadgeView alarmBadge;

	/**
	 * Set in onCreateView and cleared in onDestroy only while it still points at this object, so a
	 * newer fragment that has already replaced it is not wiped out by an older one being
	 * destroyed.
	 */
	public  static MainFragment instance;
	@Override
	public View onCreateView(LayoutInflater principalInflater, ViewGroup container, Bundle savedInstanceState) {

		instance = this;
		View view = principalInflater.inflate(R.layout.fragment_main, null, true);
		initViews(view);
		initExtras();
		initData();
		// Registered only after the views are built, because every onEventMainThread handler
		// touches pagerAdapter or the badges. This pairs with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the current city index always has a CityWeatherInfo with main info loaded; a
		// null there would throw here on every resume.
		int weatherId = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mWeatherMainInfo.mWeatherId;
		StatUtil.reportTagWithValue(STAT_TAG.weather_show, weatherId + "");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		Log.d("sss","MainFrameDestoryed!");
	}

	/**
	 * Moves the pager to the page at the event's position; pagerAdapter exists because
	 * registration happens only after initViews.
	 */
	public void onEventMainThread(ChangeCityEvent e) {
		pagerAdapter.selectPage(e.position);

	}

	/**
	 * The feedback badge is updated for every message type, while the alarm badge reacts only to
	 * the new-alarm type and shows as an empty-text dot when Gl reports a new alarm.
	 */
	public void onEventMainThread(MessageEvent e) {

		BadgeUtil.updateBadgeLayoutByEvent(feedbackBadge,e);
		if (e.getType() == MessageEvent.TYPE.MESSAGE_TITLE_NEW_ALARM) {
			if (Gl.hasNewAlarm()) {
				alarmBadge.setText("", TextView.BufferType.NORMAL);
				alarmBadge.show();
			} else {
				alarmBadge.hide();
			}
		}
	}

	/**
	 * Handles a city being added: resets the existing pages, hides the blurred background, adds
	 * the new page, then makes it current.
	 */
	public void onEventMainThread(AddCityEvent e){
		int count = pagerAdapter.getCount();
		// With no pages yet there is nothing to reset, so only the title is refreshed, and
		// refreshCurrentCity reads the city from Gl's current index rather than from e.position.
		if (count == 0){
			refreshCurrentCity(e.position);
		} else{
			for (int i = 0; i < count; i++) {
				if (pagerAdapter.getItem(i) != null){
					WeatherFragment mItem = (WeatherFragment) pagerAdapter.getItem(i);
					if(mItem == null || mItem.weatherListView == null){
						continue;
					}
					//改变列表刷新选中position
					mItem.weatherListView.setSelectionFromTop(0,0);
					mItem.measureLayout();
					mItem.setScrollAlpha(1);
				}
			}
		}
		// View.setAlpha exists only from API 11, hence the version check before clearing the
		// blurred background.
		if(Build.VERSION.SDK_INT >= 11 && MainActivity.instance.blurBkgView != null){
			MainActivity.instance.blurBkgView.setAlpha(0);
		}

		MojiLog.debug("sss","main page received=" + e.position);
		// Goes through the static instance, which can differ from this object if a newer fragment
		// has been created.
		if(instance != null) {
			instance.refreshCityPage(e.position);
		}

		// The global index is stored before selectPage, so code reacting to the page change reads
		// the new city's index.
		Gl.setCurrentCityIndex(e.position);
		selectPage(e.position);
		showEmptyCityIfNone();
	}

	private void initViews(View mainContainer) {

		dialogManager = new CDialogManager(getActivity());
		LinearLayout llFragmentMain = (LinearLayout) mainContainer.findViewById(R.id.ll_fragment_main);
		// Order matters: initPager calls refreshCurrentCity, which writes to titleNameView and
		// dateView, so the title bar must be built first.
		initTitleBar(mainContainer);
		initPager(mainContainer);
		initMoreMenu();

	}

	private void initTitleBar(View mainContainer) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View indexMenu = inflater.inflate(R.layout.pm_index_menu, null);
		titleBar = (TitleBarLayout) mainContainer.findViewById(R.id.title_bar_background);
		// more menu
		shareButton = (ImageButton) indexMenu.findViewById(R.id.btn_share);
		shareButton.setBackgroundResource(R.drawable.common_more_selector);
		shareButton.setOnClickListener(this);
		titleBarContainer = (RelativeLayout) mainContainer.findViewById(R.id.rl_title_bar);
		// The inflated menu holding the more button is pinned to the bottom-right corner of the
		// title bar.
		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		shareParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		titleBarContainer.addView(indexMenu, shareParams);
		// title
		titleNameView = (TextView) mainContainer.findViewById(R.id.tv_title_name);
		// The layout's own title view is removed and replaced with the inflated title-bar content
		// at the full title-bar height.
		titleBarContainer.removeView(titleNameView);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.title_bar_height));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		View lo = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_title_bar_content, null);
		titleBarContainer.addView(lo, titleParams);
		// city index
		cityIndexControl = (CityIndexControlView) mainContainer.findViewById(R.id.city_index_control);
		cityIndexControl.setSpacing((int) (8 * ResUtil.getDensity()));
		int cityCount = WeatherData.getCityCount();
		if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()) != null && cityCount != 0) {
			// With a single city the index dots are hidden and selectIndex gets a count of 0; with
			// two or more they show, and the spacing set above is 8dp, for example 16 px at
			// density 2.0.
			if (cityCount == 1) {
				cityIndexControl.selectIndex(0, Gl.getCurrentCityIndex());
				cityIndexControl.setVisibility(View.GONE);
			} else {
				cityIndexControl.selectIndex(cityCount, Gl.getCurrentCityIndex());
				cityIndexControl.setVisibility(View.VISIBLE);
			}
		}
		// date & back
		dateView = (TextView) mainContainer.findViewById(R.id.tv_title_date);
		alarmBadge = (BadgeView) mainContainer.findViewById(R.id.bv_title_back);

		alarmBadge.setMessageType(MessageEvent.TYPE.MESSAGE_TITLE_NEW_ALARM);
		if (Gl.hasNewAlarm()) {
			alarmBadge.setText("", TextView.BufferType.NORMAL);
			alarmBadge.show();
		} else {
			alarmBadge.hide();
		}

		titleBackView = (ImageView) mainContainer.findViewById(R.id.iv_title_back);
		titleBackView.setBackgroundResource(R.drawable.city_btn_selector);

		// 标题栏文字颜色
		titleNameView = (TextView) mainContainer.findViewById(R.id.tv_title_name);
		titleNameView.setTextColor(ResUtil.getColorById(R.color.white));
		// Selecting the TextView is what lets its marquee scroll run for long city names.
		titleNameView.setSelected(true); // 跑马灯效果

		// 标题栏背景
		titleBarContainer = (RelativeLayout) mainContainer.findViewById(R.id.rl_title_bar);
		titleBarContainer.setBackgroundResource(R.drawable.clear);

		titleBackView.setOnClickListener(this);
	}

	private void initMoreMenu() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.main_more_selection_win, null);
		LinearLayout ll_selection_photograph = (LinearLayout) content.findViewById(R.id.ll_selection_photograph);
		LinearLayout ll_selection_setting = (LinearLayout) content.findViewById(R.id.ll_selection_setting);
		LinearLayout ll_selection_skin = (LinearLayout) content.findViewById(R.id.ll_selection_skin);
		feedbackBadge = (BadgeLayout) content.findViewById(R.id.bl_selection_feedback);
		BadgeUtil.updateBadgeLayout(feedbackBadge,MessageEvent.TYPE.MESSAGE_FEED_BACK, ALIGN_TYPE.RIGHT_TOP);
		ll_selection_photograph.setOnClickListener(this);
		ll_selection_setting.setOnClickListener(this);
		ll_selection_skin.setOnClickListener(this);
		content.setFocusableInTouchMode(true);
		// The listener returns true for every key, so the popup's content consumes all key events
		// while focused; menu and volume presses additionally dismiss the window.
		content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
						if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
							moreMenuWindow.dismiss();
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
						// 当声音键时要关闭窗口
						if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
							moreMenuWindow.dismiss();
						}
					}
				}
				return true;
			}
		});
		// Width is 150dp in pixels, for example 450 px at density 3.0.
		int lWidth = (int) (150.0F * getResources().getDisplayMetrics().density);
		// The final true makes the popup focusable, which is what routes key events to the
		// content's listener.
		moreMenuWindow = new PopupWindow(content, lWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background drawable is what lets setOutsideTouchable dismiss the popup when
		// the user touches outside it.
		moreMenuWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		moreMenuWindow.setOutsideTouchable(true);
	}

	public void showMoreMenu() {
		if (titleBarContainer != null) {
			int textvMarginTop = 0;
			// right-align the popup under the title bar, inset by 6dp
			int offsetX = (int) (titleBarContainer.getWidth() - moreMenuWindow.getWidth() - 6.0F * getResources().getDisplayMetrics().density);
			moreMenuWindow.showAsDropDown(titleBarContainer, offsetX, textvMarginTop);
		}
	}

	public void hideMoreMenu() {
		if (moreMenuWindow != null) {
			moreMenuWindow.dismiss();
		}
	}

	/**
	 * The cityIndex argument is not read; the title always follows Gl's current city index.
	 */
	public void refreshCurrentCity(int cityIndex) {
		updateTitle(WeatherData.getCityInfo(Gl.getCurrentCityIndex()));
	}

	/**
	 * The shown city's weather changed: redraw the scene behind the pages for it.
	 */
	public void changeBackground(CityWeatherInfo info) {
		// Does nothing without a live MainActivity; the false is passed straight to changeCityBg.
		if (info != null && MainActivity.instance != null) {
			MainActivity.instance.changeCityBg(false);
		}
	}

	public void updateTitle(CityWeatherInfo info) {
		if (info != null) {
			MojiLog.debug(this, "info.mCityName = " + info.mCityName);

			// The date is formatted in the city's own time zone with English day and month names,
			// for example a full weekday, a two-digit day and a full month name.
			TimeZone timeZone = TimeZone.getTimeZone(info.mWeatherMainInfo.mTimezone);
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", Locale.ENGLISH);
			sdf.setTimeZone(timeZone);
			// City ID -99 gets a location icon before its name.
			if (info.m_cityID == -99){
				// Add icon
				SpannableString ss = new SpannableString("  "+info.mCityName);
				Drawable d = ResUtil.getDrawableById(R.drawable.city_item_location);
				// An ImageSpan needs bounds on its drawable; without them the icon draws at zero
				// size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				titleNameView.setText(ss);
				dateView.setText(sdf.format(new Date()));
			}else{
				titleNameView.setText(info.mCityName);
				dateView.setText( sdf.format(new Date()));
			}
		}
	}

	private void initExtras() {

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			// Opening city management is gated by Util.isClickAllowed with 500 ms, so rapid taps
			// do not stack several activities.
			if (Util.isClickAllowed(500L)) {
				StatUtil.reportTag(STAT_TAG.weather_click_city);
				Intent intent = new Intent();
				intent.setClass(getActivity(), CityManageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_selection_skin:
			// Skin Selector
			Intent skinSelectorIntent = new Intent(getActivity(), SkinSelectorActivity.class);
			startActivity(skinSelectorIntent);
			hideMoreMenu();
			break;
		case R.id.ll_selection_setting: {
			Intent weatherSettingIntent = new Intent(getActivity(), WeatherSettingActivity.class);
			startActivity(weatherSettingIntent);
			hideMoreMenu();
		}
			break;
		case R.id.ll_selection_photograph: {
			// Opening the feedback screen resets the stored feedback count to 0 and hides the
			// badge before the activity starts.
			Gl.setNewFeedbackCount(0);
			if (feedbackBadge != null) {
				feedbackBadge.hideBadge();
			}
			startActivity(new Intent(getActivity(), SuggestActivity.class));
			hideMoreMenu();
		}
			break;
		// The btn_share button opens the more menu; it does not call shareWeather.
		case R.id.btn_share:
			showMoreMenu();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the current city's show type in order: ST_NOSET hides the dialog, no data or needing
	 * an update shows the no-data toast, updating shows the busy toast, and only otherwise, with a
	 * live MainActivity, is the share built.
	 */
	public void shareWeather() {
		//Get the cityinfo which to show weather
		if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mShowType == CityWeatherInfo.ShowType.ST_NOSET){
			dialogManager.hide();
		}else if(WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mShowType == CityWeatherInfo.ShowType.ST_SET_NONE_DATA
				|| WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE){
			Toast.makeText(getActivity(), R.string.msg_no_weather_data, Toast.LENGTH_LONG).show();
		}else if(WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mShowType == CityWeatherInfo.ShowType.ST_UPDATING){
			Toast.makeText(getActivity(), R.string.msg_disable_move, Toast.LENGTH_LONG).show();
		} else if (MainActivity.instance != null) {
			try {

				// Starts the screenshot on a background thread and returns at once; the picture
				// file named below is written by that task.
				captureScreenForShare();

				//Content of sharing weather
				ShareData shareData = new ShareData();
				String content = ShareMicroBlogUtil.getManualShareText(0);

				CityWeatherInfo info = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
				int cityID = info.getCityID();

				String weather_digest = info.mCityName + "  "
						+ info.mWeatherMainInfo.mWeatherDescription + "  "
						+ info.mWeatherMainInfo.mCurrentTemperature
						+ ResProvider.getUnitValue("unit_degree");

				// Day list index 1 is used as today and index 2 as tomorrow, so at least three
				// entries are needed; a shorter list throws and the catch below only logs it.
				WeatherDayDetailInfo todayWeather = info.mWeatherDayDetailInfoList.get(1);
				String weatherday = null;
				// At night only tonight's low description and low temperature are shared; by day
				// the text is either one description or "high to low" when they differ, then the
				// range as low~high, for example 12~20 with the degree unit.
				if (!UiUtil.isDaytime(info)) {// 晚上

					weatherday = ResUtil.getStringById(R.string.share_tonight)
							+ todayWeather.mLowWeatherDescription + ", "
							+ ResUtil.getStringById(R.string.share_low_temp)
							+ todayWeather.mLowTemperature
							+ ResProvider.getUnitValue("unit_degree") + "; \n";
				} else {// 白天
					weatherday = "" + ResUtil.getStringById(R.string.share_tody);
					if(todayWeather.mHighWeatherDescription.equals( todayWeather.mLowWeatherDescription)){
						weatherday += todayWeather.mHighWeatherDescription;
					}else{
						weatherday += todayWeather.mHighWeatherDescription
								+ ResUtil.getStringById(R.string.share_to)
								+ todayWeather.mLowWeatherDescription;
					}
					weatherday += ", "+ todayWeather.mLowTemperature
							+ "~"
							+ todayWeather.mHighTemperature
							+ ResProvider.getUnitValue("unit_degree") + "; \n";
				}

				weatherday += ResUtil.getStringById(R.string.share_tomorrow);
				// Tomorrow repeats the daytime rule: a single description when high and low match,
				// otherwise both joined, then its low~high range.
				if(info.mWeatherDayDetailInfoList.get(2).mHighWeatherDescription.equals(
						info.mWeatherDayDetailInfoList.get(2).mLowWeatherDescription)){
					weatherday += info.mWeatherDayDetailInfoList.get(2).mHighWeatherDescription;
				}else{
					weatherday += info.mWeatherDayDetailInfoList.get(2).mHighWeatherDescription
							+ ResUtil.getStringById(R.string.share_to)
							+ info.mWeatherDayDetailInfoList.get(2).mLowWeatherDescription;
				}
				weatherday      += ", "
						+ info.mWeatherDayDetailInfoList.get(
						2).mLowTemperature
						+ "~"
						+ info.mWeatherDayDetailInfoList.get(
						2).mHighTemperature
						+ ResProvider.getUnitValue("unit_degree") + "; ";

				// The city ID is embedded in the link that the three link fields below all share.
				String weatherUrl = "http://wx.weather.example/city/weather/" + cityID + "/android";

				shareData.setActionBarTitle(ResUtil.getStringById(R.string.share_weather));
				shareData.setContent(content);

				shareData.setQq_title(weather_digest);
				shareData.setQq_summary(weatherday);
				shareData.setQq_targetUrl(weatherUrl);

				shareData.setWx_title(weather_digest);
				shareData.setWx_content(weatherday);
				shareData.setWx_link_url(weatherUrl);
				shareData.setWx_timeline_only_pic(1);

				shareData.setBlog_content(content);
				// This path matches the file name captureScreenForShare deletes and then saves
				// under the app's files directory.
				shareData.setBlog_pic_url(Gl.getAppContext().getFilesDir().getPath() + "/picture_to_share.jpg");
				shareData.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.WeatherMainAct.ordinal());
				shareData.setBlog_link_url(weatherUrl);
				shareData.setBlog_is_remote_url(1);
				shareData.setBlog_is_url_to_short(1);
				Util.startShareActivity(getActivity(), shareData);
			} catch (Exception e) {
				MojiLog.error(this, "", e);
			}
		}
	}

	private void captureScreenForShare(){
		// Runs on the calling thread before the capture starts, so the old file is gone even if
		// the background task later fails.
		Gl.getAppContext().deleteFile("picture_to_share.jpg"); // a failed capture must not share an older picture
		final View decorView = MainActivity.instance.getWindow().getDecorView();

		// window和content 高度坐标定位
		Rect localRect = new Rect();
		decorView.getWindowVisibleDisplayFrame(localRect);
		// The top of the visible frame is the status bar height; it is used below to crop the
		// status bar off the capture.
		final int statusBarHeight = localRect.top;

		decorView.setDrawingCacheEnabled(true);
		// The drawing cache bitmap belongs to the view, so the cache is destroyed only in
		// onPostExecute, after the background thread has finished drawing from it.
		final Bitmap cacheBitmap = decorView.getDrawingCache();

		new AsyncTask<Bitmap, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Bitmap... params) {
				Bitmap originBitmap = params[0];
				try {
					if (BitmapUtil.isRecycledOrNull(originBitmap))
						return null;
					SceneFactory sf = SceneFactory.getInstance(MainActivity.instance);
					Scene initScene = null;
					if (MainActivity.instance != null) {
						// A fresh scene is built from scene data loaded with -1 to serve as the
						// opaque backdrop behind the captured window.
						initScene = sf.createScene(true, AnimationUtil.loadSceneData(MainActivity.instance,-1));
					}

					// The output is the scene background's width by its height minus the status
					// bar height.
					Bitmap newbitmap = Bitmap.createBitmap(
							initScene.background.getWidth(),
							initScene.background.getHeight() - statusBarHeight, Bitmap.Config.ARGB_8888
					);

					Canvas canvas = new Canvas(newbitmap);
					initScene.draw(canvas);

					initScene.release();

					// Drawing the window capture shifted up by statusBarHeight leaves the status
					// bar above the canvas, so only the content below it lands in the picture.
					canvas.drawBitmap(originBitmap, 0, -statusBarHeight, null);

					// Wide screens are scaled down to 720 px wide, for example a 1080 px bitmap
					// scaled by 720/1080, which is about 0.667.
					if (decorView.getWidth() > 720) {
						// 压缩图片
						newbitmap = BitmapUtil.scaleBitmap(newbitmap, 720f / (float)newbitmap.getWidth());
					}

					if(newbitmap != null){
						UiUtil.saveBitmap(newbitmap, "picture_to_share.jpg", 90);
					}

					BitmapUtil.recycleBitmap(newbitmap);
				} catch (Exception e) {
					MojiLog.error(this, e.getMessage(), e);
				} catch (Error e) {
					MojiLog.error(this, e.getMessage(), e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread, which is where the view's drawing cache can be
				// released.
				finishShare(result);
			}

			protected void finishShare(Void avoid) {
				decorView.destroyDrawingCache();
				super.onPostExecute(avoid);

			}
		}.execute(new Bitmap[] { cacheBitmap });
	}

	public void initPager(View mainContainer) {

		mainPager = (MyViewPager) mainContainer.findViewById(R.id.main_pager);
		// A limit of 8 on each side of the current page lets all nine city slots stay loaded at
		// once instead of being rebuilt on swipe.
		mainPager.setOffscreenPageLimit(8); // 在viewpager中设置缓存的fragment，预加载
		pagerAdapter = new MainPagerAdapter(getActivity(), mainPager, this);
		// MainActivity is given the same adapter so both sides work on one set of pages.
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).mTabsAdapter = pagerAdapter;
		// Walks the nine city slots and adds a page only for slots whose show type is not
		// ST_NOSET.
		for (int i = 0; i < 9; i++) {
			if(WeatherData.getCityInfo(i).mShowType != CityWeatherInfo.ShowType.ST_NOSET){
				pagerAdapter.addTab(WeatherData.getCityInfo(i), i);
			}
		}
		pagerAdapter.notifyDataSetChanged();

		// Passes the city index directly as the page position.
		mainPager.setCurrentItem(Gl.getCurrentCityIndex());
		refreshCurrentCity(Gl.getCurrentCityIndex());

	}

	public void refreshCityPage(int cityIndex){
		// Adds the page for the city, tells the pager the data changed, then redraws the indicator
		// for the page currently shown.
		pagerAdapter.addTab(WeatherData.getCityInfo(cityIndex), cityIndex);
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter.updateTabIndicator(mainPager.getCurrentItem());
	}

	public void clearPages(){
		pagerAdapter.recreateTabs();
	}

	public void showEmptyCityIfNone(){
		int cityCount = WeatherData.getCityCount();

		// With no cities left, the activity's initBkg restores its default background.
		if(cityCount == 0 ){
			if(MainActivity.instance != null){
                MainActivity.instance.initBkg();
			}

		}
	}

	public void selectPage(int cityIndex){
		// Guarded because mainPager is only set once initPager has run.
		if (mainPager != null) {
			mainPager.setCurrentItem(cityIndex);
		}
	}
}
