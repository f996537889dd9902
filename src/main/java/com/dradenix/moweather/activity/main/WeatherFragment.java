/*
 * Renders one city's weather page inside a pull-to-refresh list whose adapter holds a single row,
 * so the whole page scrolls as one tall view between a top current-weather block and the forecast
 * and life-index blocks below it. onCreate picks the city from the "position" argument and
 * onCreateView configures the list; the row's first getView binds every child view, and
 * updateWeatherViews then fills them from the city's data. Touch and scroll callbacks snap the
 * list to one end or the other through handler messages, whose codes 0 and 100 to 110 form the
 * fragment's internal control path. Refreshes start from refreshIfNeeded or a pull, go through
 * WeatherUpdater, and come back as a WeatherUpdateEvent on the EventBus, which is registered in
 * onCreateView and unregistered in onDestroy. Several actions also reach the sibling pages held by
 * MainFragment.instance's pager adapter, so scroll position and the 24-hour panel stay in step
 * across cities.
 */
package com.dradenix.moweather.activity.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.CurveScrollEvent;
import com.dradenix.moweather.data.event.VoiceAnimationEvent;
import com.dradenix.moweather.data.event.WeatherUpdateEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherIndexInfo;
import com.dradenix.moweather.data.weather.WeatherTrendInfo;
import com.dradenix.moweather.fragment.BaseFragment;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.CheckApnUtil;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.weather.WeatherUpdater;
import com.dradenix.moweather.view.CityWeatherInfoView;
import com.dradenix.moweather.view.DaysForcastView;
import com.dradenix.moweather.view.Hour24FloatView;
import com.dradenix.moweather.view.Hour24View;
import com.dradenix.moweather.view.PullToRefreshListView;
import com.dradenix.moweather.voice.PlayerUtil;
import com.dradenix.moweather.voice.VoicePlayer;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Lint checks for fragment construction, handler leaks and default-locale date formats are
 * silenced for the class. Because the fragment is itself the click and touch listener, onClick and
 * onTouch below serve many different views.
 */
@SuppressLint({"ValidFragment", "HandlerLeak", "SimpleDateFormat"})
public class WeatherFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = WeatherFragment.class.getSimpleName();

    // Set by measureLayout from a dimension resource and subtracted from listHeight to give
    // scrollRange.
    public int avatarHeight;
    // Milliseconds of smooth-scroll time per pixel in scrollListBy. onCreate lowers it to 1 when
    // the density is 3, so a 600 px snap lasts 1200 ms at the default factor and 600 ms at density
    // 3.
    public float scaleFactor = 2.0F;
    private Matrix matrix;
    //最小速率
    private int minFlingVelocity;
    //最大速率
    private int maxFlingVelocity;
    //手指离开屏幕时的速率
    private float lastVelocity;
    //上次触摸的时间
    private long lastTouchTime;
    //是否已上报滑到底部
    private boolean reachedBottom;
    // Static, so one value is shared by every page. refreshIfNeeded and each scroll-state change
    // reset it to -1.
    private static int lastScrollIndex = -1;
    //列表高度
    private int listHeight;
    //第一项的高度
    public int firstItemHeight;
    //上次单位设置
    private int lastUnitSetting;
    //上次更新时间
    private long lastRefreshTime;
    //城市顺序
    private int cityPosition;
    //城市信息
    private CityWeatherInfo cityInfo = null;
    // Added to the first child's top in every scroll calculation, so a child top of 0 reads as -1.
    // The class never reassigns it.
    private int topOffset = -1;

    // Created once: either directly in setupListView for the current city, or through handler
    // message 105 for the other pages. The null check in both places keeps a single adapter per
    // list.
    ContentAdapter contentAdapter = null;

    // Stored in onAttach. Handler message 106 needs it to show the tips.
    private Activity activity;

    /**
     * Expression icons, keyed "01" to "37"
     */
    private Map<String, Integer> expressionIcons = new HashMap<String, Integer>();

    private int todayIndex = -1;
    //更新结果：1成功，-1失败
    private int refreshResult;

    // True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL in onTouch. While it is set,
    // scrollListBy refuses to auto-scroll, so a programmatic snap does not fight the finger.
    private boolean touching = false;
    // Last state from ScrollListener.onScrollStateChanged. 0 is the idle state, and onTouch
    // requires it before snapping on a slow release.
    private int scrollState = 0;

    private ImageView voiceButton;

    // True while a snap started by message 104 runs. Message 107 clears it 500 ms later; a new
    // ACTION_DOWN or a refused scrollListBy also clears it. ScrollListener skips its own snapping
    // while it is set, so the idle callback that ends a snap does not start another one.
    private boolean scrolling;
    // Set in onResume when the units changed or the city asked for it. It is passed to
    // updateCityIgnoreCache on the next pull and cleared when message 0 delivers a result.
    private boolean forceRefresh;

    // Uses the looper of the thread that constructs the fragment, and every branch touches views,
    // so construction must happen on the UI thread. Message codes: 0 applies an update result, 100
    // starts a pull, 104 snaps by arg1 pixels, 105 sets the adapter, 106 shows tips, 107 ends a
    // snap, 108 checks staleness, 109 scrolls the 24-hour strip to now, and 110 stops the scene
    // surface.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception in a branch is logged and dropped instead of propagating out of
            // handleMessage.
            try {
                // obj carries the WeatherUpdater.Result that onRefreshFinished posts once the pull
                // header has finished.
                if (msg.what == 0) { //刷新
                    forceRefresh = false;
                    CityWeatherInfo cityInfo = WeatherFragment.this.cityInfo;
                    Gl.weatherDataChanged = true;
                    if (cityInfo != null && getActivity() != null) {
                        // The result's city index is resolved back to a city and compared by ID,
                        // so the page redraws only when the refreshed city is the one it shows.
                        CityWeatherInfo temp = WeatherData.getCityInfo(((WeatherUpdater.Result) msg.obj).cityIndex);
                        if (cityInfo.m_cityID == temp.m_cityID) {
                            contentAdapter.notifyDataSetChanged();
                            Util.notifyWeatherUpdated(getActivity());
                            //当前显示的城市
                            if (MainActivity.instance != null && cityInfo.m_cityID == WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_cityID) {
                                MojiLog.debug("chao", "weatherFragment:changeBg");
                                MainFragment.instance.changeBackground(temp);
                                // Message 110 follows 50 ms later and stops the scene surface view
                                // on MainActivity after the background swap.
                                Message delayed = handler.obtainMessage();
                                delayed.what = 110;
                                handler.sendMessageDelayed(delayed, 50);
                            }
                        }
                    }
                } else if (msg.what == 100) { //开始下拉刷新
                    // Posted by refreshIfNeeded 800 ms after it sets refreshing. The timestamp is
                    // what reportUpdateTime measures from.
                    lastRefreshTime = System.currentTimeMillis();

                    //判断网络是否可用
                    if (Util.isNetworkAvailable(Gl.getAppContext())) {
                        // Without a network, the refreshing flag that refreshIfNeeded set is
                        // undone here instead of opening the pull header.
                        weatherListView.startRefresh();
                    } else {
                        refreshing = false;
                        Toast.makeText(getActivity(), R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 104) { //滚动指定距离
                    // 104 is the single path for programmatic snaps. arg1 is a signed pixel
                    // distance, with negative values moving toward the top, and message 107 clears
                    // scrolling 500 ms later.
                    scrolling = true;
                    int height = msg.arg1;
                    scrollListBy(height);
                    Message delayed = handler.obtainMessage();
                    delayed.what = 107;
                    handler.sendMessageDelayed(delayed, 500);
                } else if (msg.what == 105) {
                    // Deferred adapter creation for pages that are not current when their list is
                    // set up.
                    if (contentAdapter == null) {
                        contentAdapter = new ContentAdapter();
                        weatherListView.setAdapter(contentAdapter);
                    }
                } else if (msg.what == 106) { //刷新和欢迎使用天气的提示
                    // Tips appear only if the page is still the current city when the 300 ms delay
                    // posted by updateWeatherViews ends.
                    if (WeatherFragment.this.activity != null && cityPosition == Gl.getCurrentCityIndex()) {
                        Util.showTips(activity);
                    }
                } else if (msg.what == 107) { //滑动结束
                    scrolling = false;
                } else if (msg.what == 108) {
                    refreshIfNeeded();
                } else if (msg.what == 109) { //滚动到当前时间
                    scrollToNow();
                } else if (110 == msg.what) {
                    MainActivity.instance.sceneSurfaceView.setRunning(false);
                }
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }

        }
    };

    // Builds the helpers before super.onCreate, then resolves the page's city. The "position"
    // argument must be present, and WeatherData.getCityInfo must return a city for it, because
    // cityInfo is dereferenced in the log line straight away.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MojiLog.debug(TAG, "onCreate");
        initExpressionIcons();
        layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These thresholds are in pixels per second, scaled for the device. onTouch caps the
        // measured velocity at the maximum, and both onTouch and ScrollListener compare release
        // velocity against the minimum.
        maxFlingVelocity = ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(getActivity()).getScaledMinimumFlingVelocity();

        dialogManager = new CDialogManager(getActivity());

        matrix = new Matrix();
        // At density 3 each snapped pixel takes 1 ms instead of 2; see scaleFactor.
        if (ResUtil.getDensity() == 3) {
            scaleFactor = 1;
        }
        super.onCreate(savedInstanceState);

        //获得城市序号
        cityPosition = getArguments().getInt("position");
        //根据城市序号，获得当前城市信息
        cityInfo = WeatherData.getCityInfo(cityPosition);
        MojiLog.debug(TAG, "position = " + cityPosition + ";mCityInfo =" + cityInfo.m_cityID + ",mCityName=" + cityInfo.mCityName);

        //当前显示的城市延迟检查更新
        if (Gl.getCurrentCityIndex() == cityPosition) {
            Message refresh = handler.obtainMessage();
            refresh.what = 108;
            handler.sendMessageDelayed(refresh, 500);
        }
        //单位和度数单位
        savedSetting = Gl.getSavedSetting();
        lastUnitSetting = Gl.getUnitSetting();
        degreeUnit = ResProvider.getUnitValue("unit_degree");
        speedUnit = ResProvider.getUnitValue("unit_speed");
    }

    private int savedSetting;
    private String degreeUnit;
    private String speedUnit;
    // Created lazily in bindViews and reused if the row is bound again.
    private CityWeatherInfoView cityInfoView;
    // listHeight minus avatarHeight. It is used as the top block's height and, halved, as the
    // split point for slow snaps in ScrollListener.
    public int scrollRange;
    private LayoutInflater layoutInflater;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MojiLog.debug(TAG, "onCreateView");

        // Cached for the two-column life-index grid and the limit-number item.
        screenWidth = Util.getScreenWidth();

        // Inflated without a parent, so the layout root gets no params from the container.
        View view = inflater.inflate(R.layout.fragment_weather, null);
        findListView(view);
        setupListView();

        setupRefresh();
        // The three onEventMainThread methods receive events from here on.
        EventBus.getDefault().register(this);
        return view;
    }

    // Keeps the voice button icon in step with playback. toggleVoice and the player's finish
    // callback post false events to stop the animation.
    public void onEventMainThread(VoiceAnimationEvent event) {
        if (event.start) {
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }
    }

    // Only 24-hour curve events matter here. Position -1 asks for the strip to scroll to the "now"
    // point after 200 ms through message 109; any other position returns the strip to its left
    // edge if it is not already there.
    public void onEventMainThread(CurveScrollEvent event) {
        if (event.mType == CurveDrawer.TYPE.HOUR24) {
            if (event.mPosition == -1) {
                if (handler != null) {
                    //延迟滚动到当前时间
                    handler.sendMessageDelayed(handler.obtainMessage(109), 200);
                }
            } else {
                if (hour24View != null && hour24Scroll != null) {
                    if (hour24Scroll.getScrollX() != 0) {
                        hour24Scroll.smoothScrollTo(0, 0);
                    }
                }
            }

        }
    }

    /**
     * Find list view
     *
     * @param view
     */
    private void findListView(View view) {
        // Only the list is looked up here; every other view lives in the row layout and is bound
        // by bindViews.
        weatherListView = (PullToRefreshListView) view.findViewById(R.id.weather_content_listview);
    }

    // Public because sibling pages' ScrollListener copies scroll positions into it and
    // syncHour24Fragments reads it.
    public PullToRefreshListView weatherListView;
    private ImageView windDirectionIcon;
    private ImageView moreInfoIcon;
    private LinearLayout topLayout;
    // Public so syncHour24Fragments can compare it by identity and skip the page that started the
    // toggle.
    public FrameLayout hour24Frame;

    private TextView nowDescText;
    private TextView todayLunarText;
    private TextView nowTempRangeText;
    private TextView nowWindText;
    private TextView humidityText;

    private RelativeLayout windDirectionLayout;
    private LinearLayout moreInfoLayout;
    private LinearLayout nowWindLayout;

    private LinearLayout forecastClickableLayout;
    private DaysForcastView daysForecastView;
    private LinearLayout windLayout;

    private TextView todayDescText;
    private TextView tomorrowLunarText;
    private TextView tomorrowDescText;
    private ImageView todayIcon;
    private ImageView tomorrowIcon;
    private TextView todayTempRangeText;
    private TextView tomorrowTempRangeText;
    private TextView sunTimeText;
    private TextView hour24Text;
    private RelativeLayout todayForecastLayout;
    private RelativeLayout tomorrowForecastLayout;

    private RelativeLayout lifeLayout;
    private TextView publishTimeText;
    private LinearLayout lifeStyleLayout;
    private RelativeLayout currentLayout;
    private ImageView currentDividerIcon;
    private LinearLayout tempLayout;
    private ImageView tempMinusIcon;
    private ImageView tempHundredsIcon;
    private ImageView tempTensIcon;
    private ImageView tempOnesIcon;
    private ImageView tempUnitIcon;
    private LinearLayout pmLayout;
    private LinearLayout alertLayout;
    private LinearLayout forecastLayout;
    // Public, together with hour24Frame, for callers outside this class that drive the 24-hour
    // panel.
    public RelativeLayout hour24SwitchLayout;
    private RelativeLayout shopLayout;
    private ImageView shareButton;
    private ImageView hour24ArrowIcon;

    private LinearLayout nextPageLayout;
    private Hour24View hour24View;
    private Hour24FloatView hour24FloatView;
    private HorizontalScrollView hour24Scroll;
    private RelativeLayout hour24Container;
    private LinearLayout loadingLayout;
    private TextView loadingText1;
    private TextView loadingText2;
    private LinearLayout weatherLayout;


    //header
    @SuppressLint("NewApi")
    private void bindViews(View rootView) {

        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        // measureLayout must run before the top block is sized below, because it computes
        // scrollRange.
        measureLayout();
        MojiLog.debug("aaa", "============" + topLayout.getLayoutParams());
        //城市信息
        LinearLayout cityView = (LinearLayout) rootView.findViewById(R.id.top_child);
        // The city block is exactly scrollRange tall, so the top part fills the list height minus
        // the avatar strip.
        cityView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollRange));
        //AQI
        pmLayout = (LinearLayout) cityView.findViewById(R.id.cityview_pm);
        //预警
        alertLayout = (LinearLayout) cityView.findViewById(R.id.cityview_alert);

        alertLayout.setOnClickListener(this);
        pmLayout.setOnClickListener(this);

        // Reused across rebinds so the same helper keeps updating the new views.
        if (cityInfoView == null) {
            cityInfoView = new CityWeatherInfoView(getActivity());
        }

        cityInfoView.bindViews(cityView);
        nextPageLayout = (LinearLayout) rootView.findViewById(R.id.weather_next_page);
        shopLayout = (RelativeLayout) rootView.findViewById(R.id.fl_shop);
        forecastLayout = (LinearLayout) rootView.findViewById(R.id.ll_weather_forecast_layout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.main_weather_loading);
        loadingText1 = (TextView) loadingLayout.findViewById(R.id.main_weather_loading_text1);
        loadingText2 = (TextView) loadingLayout.findViewById(R.id.main_weather_loading_text2);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.main_weather_view);

        hour24Scroll = (HorizontalScrollView) rootView.findViewById(R.id.sv_hour_24);
        hour24View = (Hour24View) rootView.findViewById(R.id.hour_24_forecast_view);
        hour24FloatView = (Hour24FloatView) rootView.findViewById(R.id.hour_24_float_view);

        //24小时预报的布局
        hour24Frame = (FrameLayout) rootView.findViewById(R.id.ll_24hour_forecast);
        hour24Container = (RelativeLayout) rootView.findViewById(R.id.rl_hour_24_parent_height);
        hour24SwitchLayout = (RelativeLayout) rootView.findViewById(R.id.weather_24_layout_switch);
        hour24ArrowIcon = (ImageView) rootView.findViewById(R.id.weather_24_arrow);

        //温度
        tempLayout = (LinearLayout) rootView.findViewById(R.id.temp_layout);
        tempMinusIcon = (ImageView) rootView.findViewById(R.id.temp_minus);
        tempHundredsIcon = (ImageView) rootView.findViewById(R.id.temp_hundred);
        tempTensIcon = (ImageView) rootView.findViewById(R.id.temp_decade);
        tempOnesIcon = (ImageView) rootView.findViewById(R.id.temp_one);
        tempUnitIcon = (ImageView) rootView.findViewById(R.id.temp_unit);

        rootView.findViewById(R.id.weather_now_high_light).setOnClickListener(this);
        //天气描述
        nowDescText = (TextView) rootView.findViewById(R.id.weather_now_desc);
        //日期
        todayLunarText = (TextView) rootView.findViewById(R.id.weather_today_lunar);
        nowTempRangeText = (TextView) rootView.findViewById(R.id.weather_now_temp_interval);
        //风向/更多按钮
        windDirectionIcon = (ImageView) rootView.findViewById(R.id.iv_wind_direction);
        moreInfoIcon = (ImageView) rootView.findViewById(R.id.iv_weather_more);
        windDirectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wind_direction);
        nowWindLayout = (LinearLayout) rootView.findViewById(R.id.weather_now_wind_layout);
        nowWindText = (TextView) rootView.findViewById(R.id.weather_now_wind);
        //更多信息/湿度
        moreInfoLayout = (LinearLayout) rootView.findViewById(R.id.weather_more_info);
        humidityText = (TextView) rootView.findViewById(R.id.weather_today_humidity);
        //多天天气
        forecastClickableLayout = (LinearLayout) rootView.findViewById(R.id.weather_forecast_clickable);
        daysForecastView = (DaysForcastView) rootView.findViewById(R.id.weather_forecast_view);
        windLayout = (LinearLayout) rootView.findViewById(R.id.ll_wind);

        //分享/声音
        shareButton = (ImageView) rootView.findViewById(R.id.btn_weather_share);
        voiceButton = (ImageView) rootView.findViewById(R.id.btn_voice);


        // Reflects a broadcast that is already playing when the row is rebuilt, so the icon does
        // not show idle during playback.
        if (PlayerUtil.isPlaying()) {
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }
        //生活指数
        lifeLayout = (RelativeLayout) rootView.findViewById(R.id.life_layout);
        publishTimeText = (TextView) rootView.findViewById(R.id.tv_public_time);
        lifeStyleLayout = (LinearLayout) rootView.findViewById(R.id.ll_life_style);
        //今明天气
        currentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_current);
        todayDescText = (TextView) rootView.findViewById(R.id.weather_today_desc);
        tomorrowLunarText = (TextView) rootView.findViewById(R.id.weather_tomorrow_lunar);
        tomorrowDescText = (TextView) rootView.findViewById(R.id.weather_tomorrow_desc);
        todayIcon = (ImageView) rootView.findViewById(R.id.weather_today_icon);
        tomorrowIcon = (ImageView) rootView.findViewById(R.id.weather_tomorrow_icon);
        todayTempRangeText = (TextView) rootView.findViewById(R.id.weather_today_temp_interval);
        tomorrowTempRangeText = (TextView) rootView.findViewById(R.id.weather_tomorrow_temp_interval);
        sunTimeText = (TextView) rootView.findViewById(R.id.weather_sunrise_sunset);
        hour24Text = (TextView) rootView.findViewById(R.id.weather_24hour_text);

        todayForecastLayout = (RelativeLayout) rootView.findViewById(R.id.weather_today_forecast_layout);
        tomorrowForecastLayout = (RelativeLayout) rootView.findViewById(R.id.weather_tomorrow_forecast_layout);
        //布局线
        currentDividerIcon = (ImageView) rootView.findViewById(R.id.iv_current_divider);
    }

    // Computes the list's visible height and scrollRange, which every snap distance uses.
    // listHeight is the screen height minus the title bar, the indicator, 60 dp and the status
    // bar, rounded up. For example, a 1920 px screen with a 144 px title bar, a 30 px indicator,
    // density 3 and a 75 px status bar gives 1920 - 144 - 30 - 180 - 75 = 1491 px.
    public void measureLayout() {
        avatarHeight = (int) ResUtil.getDimension(R.dimen.avatar_height);

        //listView高度，为屏幕高度减去标题栏、指示器、状态栏等高度
        int height = (int) Math.ceil(UiUtil.getScreenHeight() - getResources().getDimension(R.dimen.title_bar_height) - Gl.getIndicatorHeight() - 60 * ResUtil.getDensity() - Util.getStatusBarHeight());

        if ("Nexus 5".equals(Build.MODEL) && Build.VERSION.SDK_INT == 20) {
            height += 23;
        }

        listHeight = height;

        // With listHeight 1491 and avatarHeight 300, scrollRange is 1191.
        scrollRange = listHeight - avatarHeight;
    }

    /**
     * Set up refresh
     */
    private void setupRefresh() {
        weatherListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshStarted() {

                refreshing = true;
                MojiLog.debug(TAG, "onRefreshStarted");

                if (Util.isNetworkAvailable(Gl.getAppContext())) {
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update, String.valueOf(CheckApnUtil.getNetworkType(Gl.getAppContext())));
                    // The content fades out over 300 ms while the update runs; updateWeatherViews
                    // fades it back in when data arrives.
                    fadeOutContent();
                    lastRefreshTime = System.currentTimeMillis();

                    if (cityInfo != null) {
                        // Updates the pager's current city index rather than cityPosition, and
                        // passes on the forceRefresh flag set by onResume.
                        WeatherUpdater.create().updateCityIgnoreCache(Gl.getCurrentCityIndex(), false, forceRefresh);
                    }
                } else {
                    if (getActivity() != null) {

                        // Closing the header and showing the error are posted to the UI thread,
                        // since this callback may not run there.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                MojiLog.debug(TAG, "onRefreshComplete 1");
                                weatherListView.onRefreshComplete(false);
                                showError(getString(R.string.network_connect_error),
                                        getString(R.string.please_check_your_network));
                            }
                        });
                    }
                }
            }

            @Override
            public void onRefreshFinished(boolean check) {

                refreshing = false;

                // lastResult is stored only for result code 0 in
                // onEventMainThread(WeatherUpdateEvent). With check true, it is reported together
                // with the update duration and then applied by message 0.
                if (check && lastResult != null) {

                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_success, lastResult.cityIndex + "&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));
                    reportUpdateTime();
                    Message msgUpdate = handler.obtainMessage(0, lastResult);
                    handler.sendMessage(msgUpdate);
                }
                // Set by toggleVoice when the voice button was pressed mid-update; the broadcast
                // is attempted only now that the refresh is over.
                if (pendingRefreshDialog) {
                    if (updatingDialog != null && updatingDialog.isShowing()) {
                        updatingDialog.dismiss();
                    }
                    pendingRefreshDialog = false;
                    toggleVoice();
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void setupListView() {
        measureLayout();
        if (Build.VERSION.SDK_INT > 11) {
            weatherListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        weatherListView.setFadingEdgeLength(0);
        weatherListView.setDividerHeight(0);
        if (Build.VERSION.SDK_INT < 11) {
            weatherListView.setCacheColorHint(0);
        }
        weatherListView.setHorizontalFadingEdgeEnabled(false);
        weatherListView.setHorizontalScrollBarEnabled(false);
        weatherListView.setVerticalScrollBarEnabled(false);
        weatherListView.setDivider(null);
        weatherListView.setSelector(android.R.color.transparent);
        weatherListView.setOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT >= 11) {
            weatherListView.setFriction(0.02F);
        }

        // The current city's page gets its adapter at once so it renders immediately. The other
        // pages defer it to message 105 on a later pass of the looper.
        if (Gl.getCurrentCityIndex() == cityPosition) {
            if (contentAdapter == null) {
                contentAdapter = new ContentAdapter();
                weatherListView.setAdapter(contentAdapter);
            }
        } else {
            Message msg = handler.obtainMessage(105);
            handler.sendMessage(msg);
        }
    }

    // Always exactly one row, so the list's scroll offset is the only position state. getItem and
    // getItemId return the position itself.
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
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

            // The row is inflated, bound and wired once. Later getView calls reuse convertView and
            // only refresh its data.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_weather_content, null);

                bindViews(convertView);
                setupListeners();
            }

            // An ST_OK city shows the weather but first hides the animated views with
            // setContentVisible(false), so the fade timer started by updateWeatherViews can reveal
            // them. Any other state shows only the loading panel.
            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_OK) {
                loadingLayout.setVisibility(View.GONE);
                setContentVisible(false);
                weatherLayout.setVisibility(View.VISIBLE);

                updateWeatherViews(cityInfo);
            } else {
                topLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                weatherLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    // Wires the views bound by bindViews, so it must run after bindViews. The scroll-change
    // listener mirrors the 24-hour strip's horizontal offset into the float view, writing it only
    // when it differs, so the overlay follows the curve.
    private void setupListeners() {
        if (hour24Scroll.getViewTreeObserver() != null) {
            hour24Scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int l = hour24Scroll.getScrollX();
                    if (hour24FloatView != null) {
                        if (l != hour24FloatView.getScrollOffset()) {
                            hour24FloatView.setScrollOffset((float) l);
                        }
                    }

                }
            });
        }
        // Returns false so the scroll view still scrolls. The touch is only inspected to report a
        // horizontal swipe, meaning the x distance between down and up exceeds the y distance.
        hour24Scroll.setOnTouchListener(new View.OnTouchListener() {
            float mLastTouchX = 0;
            float mLastTouchY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchX = event.getX();
                        mLastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (Math.abs(event.getX() - mLastTouchX) > Math.abs(event.getY() - mLastTouchY)) {
                            StatUtil.reportTag(STAT_TAG.weather_hour_slide);
                        }
                        break;
                }
                return false;
            }
        });

        voiceButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        // The list's touch listener is this fragment's onTouch, which measures the release
        // velocity and snaps.
        weatherListView.setOnTouchListener(this);
        currentLayout.setOnClickListener(this);
        hour24SwitchLayout.setOnClickListener(this);
        hour24ArrowIcon.setOnClickListener(this);
        nowDescText.setOnClickListener(this);
        todayLunarText.setOnClickListener(this);
        nowTempRangeText.setOnClickListener(this);
        nowWindText.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        moreInfoIcon.setOnClickListener(this);
    }

    // Refuses to scroll while a finger is down, and clears scrolling because message 104 set it
    // just before. Otherwise the duration is |height| times scaleFactor with a 200 ms floor: at
    // factor 2, 50 px gives max(200, 100) = 200 ms and 300 px gives 600 ms.
    private void scrollListBy(int height) {

        if (touching) {
            MojiLog.debug(TAG, "isTouch return");
            scrolling = false;
        } else {

            MojiLog.debug(TAG, "scrollList: height = " + height);
            MojiLog.debug("qqq", "Math.max(1200, (int) (Math.abs(height) * SPEED) + " + Math.max(200, (int) (Math.abs(height) * scaleFactor)));
            weatherListView.smoothScrollBy(height, Math.max(200, (int) (Math.abs(height) * scaleFactor)));

        }

    }

    // Recorded on ACTION_DOWN as the first child's top plus topOffset; only logged.
    private float startTop;

    // Obtained on the first event of a gesture and recycled and nulled on ACTION_UP or
    // ACTION_CANCEL, so each gesture starts fresh.
    private VelocityTracker velocityTracker;

    // Pointer from ACTION_DOWN whose velocity is read at release.
    private int activePointerId;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (MainFragment.instance != null && MainFragment.instance.pagerAdapter.isScrolling()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                scrolling = false;
                // A zero-distance smoothScrollBy ends any running snap or fling under the finger.
                weatherListView.smoothScrollBy(0, 0);

                MojiLog.debug(TAG, "ACTION_DOWN");
                lastVelocity = 0;

                activePointerId = event.getPointerId(0);

                // getChildAt(0) needs at least one laid-out child; this value is only logged.
                startTop = weatherListView.getChildAt(0).getTop() + topOffset;
                MojiLog.debug(TAG, "mStartTop = " + startTop);
                MojiLog.debug(TAG, "start event.getY() = " + event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                MojiLog.debug(TAG, "ACTION_CANCEL || ACTION_UP");

                touching = false;
                final int POLLO_MILLIS = 1000;
                //计算速率
                velocityTracker.computeCurrentVelocity(POLLO_MILLIS, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity(activePointerId);
                lastVelocity = velocityY;
                MojiLog.debug(TAG, "velocityY = " + velocityY);
                MojiLog.debug(TAG, "mMinimumVelocity = " + minFlingVelocity);

                int item = weatherListView.getFirstVisiblePosition();
                // top is zero or negative as the page scrolls down, for example -401 once the
                // child has moved 400 px up.
                int top = weatherListView.getChildAt(0).getTop() + topOffset;


                MojiLog.debug(TAG, "top = " + top + ", item = " + item);

                // A downward fling on position 1 within one list height goes back to the top by
                // scrolling top pixels, for example scrollListBy(-401). When the pull header is
                // open, its height is subtracted so the header stays fully shown.
                if (velocityY > minFlingVelocity) {
                    if (item == 1 && Math.abs(top) < listHeight) {
                        if (refreshing) {
                            top = top - weatherListView.getHeaderHeight();

                        }
                        scrollListBy(top);
                        StatUtil.reportTag(STAT_TAG.weather_slide_to_weather);
                    } else if (item == 1) {
                        StatUtil.reportTag(STAT_TAG.weather_slide_to_forecast);
                    }
                } else if (velocityY < -minFlingVelocity) {
                    if (velocityY > -4000) {
                        if (item == 1 && Math.abs(top) < listHeight) {
                            scrollListBy(listHeight - Math.abs(top));
                        } else {
                            StatUtil.reportTag(STAT_TAG.weather_slide_to_index);

                        }
                    }
                }
                //慢速松手时，回弹到最近的一端
                if (scrollState == 0 && Math.abs(velocityY) < minFlingVelocity && Math.abs(top) < listHeight) {
                    MojiLog.debug(TAG, "Math.abs(velocityY) < mMinimumVelocity");
                    if (item == 1) {
                        if (Math.abs(top) < (listHeight / 2)) {

                            int moveHeight = top;
                            if (refreshing) {
                                moveHeight = moveHeight - weatherListView.getHeaderHeight();

                            }
                            scrollListBy(moveHeight);

                        } else {
                            scrollListBy(listHeight - Math.abs(top));

                        }
                    } else if (item == 0) {
                        scrollListBy(top);

                    }
                }

                // Clearing and recycling here pairs with the obtain at the top, so the next
                // ACTION_DOWN gets a new tracker.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        MojiLog.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    // Every registered page receives every update event. Only the page whose city ID matches
    // closes its pull header with success or failure, sets refreshResult and turns the result code
    // into a message; non-matching pages just close their headers with false.
    public void onEventMainThread(WeatherUpdateEvent event) {

        WeatherUpdater.Result result = event.getResult();
        CityWeatherInfo temp = WeatherData.getCityInfo(result.cityIndex);
        MojiLog.debug(TAG, "更新完毕," + result.cityIndex);
        if (getActivity() != null && result != null && cityInfo != null && temp.m_cityID == cityInfo.m_cityID) {
            MojiLog.debug(TAG, "mCityInfo.hash=" + cityInfo.m_cityID + ",temp.hash=" + temp.m_cityID);
            if (result.code == 0) {
                MojiLog.debug(TAG, "onRefreshComplete 2");
                weatherListView.onRefreshComplete(true);
                weatherListView.refreshStatusText.setText(R.string.Setting_citydb_update_success);
                refreshResult = 1;
            } else {
                MojiLog.debug(TAG, "onRefreshComplete 3");
                weatherListView.onRefreshComplete(false);
                weatherListView.refreshStatusText.setText(R.string.refresh_fail);
                refreshResult = -1;
            }

            // Code 0 keeps the result for onRefreshFinished. Codes 2, 3, 5 and 7 and the default
            // case each report a failure tag with the network type and show a message through
            // showError.
            switch (result.code) {
                case 0:
                    lastResult = result;
                    break;
                case 2:
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_failed, "LOCATION_FAIL&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));

                    String errorCode = "";

                    // parseInt only tests whether the message is numeric. A numeric message is
                    // shown as an error code appended to the location-failure text minus its last
                    // character; anything else is shown unchanged.
                    try {
                        Integer.parseInt(result.message.toString());
                        errorCode = getString(R.string.sns_photo_location_failed).substring(0, getString(R.string.sns_photo_location_failed).length() - 1) + getString(R.string.share_to_blog_error_code) + result.message;
                        showError(errorCode, getString(R.string.please_try_to_pull_refresh));
                    } catch (Exception ex) {
                        showError(result.message.toString(), getString(R.string.please_try_to_pull_refresh));
                    }
                    break;
                case 3:
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_failed, "CANCELE&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));
                    showError(getString(R.string.weather_update_cancelled), getString(R.string.please_try_to_pull_refresh));
                    break;
                case 5:
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_failed, "REGIST_FAILED&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));
                    showError(getString(R.string.register_failed), getString(R.string.please_try_to_pull_refresh));
                    break;
                case 7:
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_failed, "PARSE_FAIL&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));
                    showError(getString(R.string.parse_data_error), getString(R.string.please_try_to_pull_refresh));
                    break;
                default:
                    StatUtil.reportTagWithValue(STAT_TAG.weather_update_failed, "UPDATE_FAIL&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));

                    // For an unlisted code, the shown text depends on whether the network is
                    // reachable right now.
                    if (!Util.isNetworkAvailable(getActivity())) {
                        showError(getString(R.string.no_internet_connection), getString(R.string.please_check_your_network));
                    } else {
                        showError(getString(R.string.no_weather_data_available), getString(R.string.please_try_to_pull_refresh));
                    }
                    break;

            }
        } else {
            MojiLog.debug(TAG, "onRefreshComplete 4");
            weatherListView.onRefreshComplete(false);
        }
    }

    // A city that already has data, meaning a non-zero timestamp, keeps its page and only gets a
    // toast. A city with no data yet swaps the page for the loading panel showing both lines.
    private void showError(String result, String promat) {
        MojiLog.debug(TAG, "cityId=" + cityInfo.m_cityID + ",name=" + cityInfo.mCityName + ",time=" + cityInfo.mWeatherMainInfo.mTimeStamp + ",temp=" + cityInfo.mWeatherMainInfo.mCurrentTemperature);
        if (cityInfo.mWeatherMainInfo.mTimeStamp != 0) {
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        } else {
            loadingText1.setText(result);
            loadingText2.setText(promat);

            loadingLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        }
    }

    // Buckets the time since the refresh started into 5-second steps, capped at 10. For example,
    // 23 s gives 23 / 5 = 4, and 70 s gives 14, which is reported as 10.
    private void reportUpdateTime() {
        int duration = (int) ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 5);
        if (duration > 10) duration = 10;
        StatUtil.reportEvent("weather_update_time", duration + "&" + CheckApnUtil.getNetworkType(Gl.getAppContext()));
    }

    @Override
    public void onAttach(Activity activity) {

        MojiLog.debug(TAG, "onAttach");
        super.onAttach(activity);

        // Kept so delayed handler messages can still reach the activity for tips.
        this.activity = activity;
    }

    private boolean paused;

    @Override
    public void onPause() {

        super.onPause();

        paused = false;
    }

    @Override
    public void onResume() {

        MojiLog.debug(TAG, "onResume");
        super.onResume();

        boolean needUpdate = false;
        if (lastUnitSetting != Gl.getUnitSetting() || degreeUnit != ResProvider.getUnitValue("unit_degree") || speedUnit != ResProvider.getUnitValue("unit_speed")) {
            MojiLog.debug(TAG, "needUpdate 2");
            lastUnitSetting = Gl.getUnitSetting();
            degreeUnit = ResProvider.getUnitValue("unit_degree");
            speedUnit = ResProvider.getUnitValue("unit_speed");
            needUpdate = true;
        }
        if (cityInfo != null) {
            if (cityInfo.forceUpdate) {
                MojiLog.debug(TAG, "needUpdate 3");
                needUpdate = true;
            }
        }

        MojiLog.debug(TAG, "needUpdate = " + needUpdate);
        if (needUpdate) {
            forceRefresh = true;
            cityInfo.forceUpdate = true;

            if (Gl.getCurrentCityIndex() == cityPosition) {
                refreshIfNeeded();
            }
        } else {
            updatePublishTime(cityInfo);
        }
    }

    @Override
    public void onStart() {

        MojiLog.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        MojiLog.debug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 数据过期、需要更新或强制更新时，开始刷新
     */
    public void refreshIfNeeded() {
        CityWeatherInfo cityInfo = this.cityInfo;
        // Every refresh check also resets the shared scroll index.
        lastScrollIndex = -1;
        if (cityInfo != null) {
            float refreshThreshold = Gl.getUpdateIntervalHours();
            boolean isOutOfDate = System.currentTimeMillis() - this.cityInfo.mLastUpdateTimeStamp > (long) (refreshThreshold * 3600.0F * 1000.0F);

            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE || isOutOfDate || cityInfo.forceUpdate) {
                refreshing = true;
                cityInfo.forceUpdate = false;
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 800);
            }
        }

    }

    /** Redraws the page from its data, e.g. in units changed meanwhile. */
    public void refreshViews() {
        if (cityInfo != null && getView() != null) {
            updateWeatherViews(cityInfo);
        }
    }

    // Finds the data point labelled with the localised "now" string, takes its x position in the
    // float view and smooth-scrolls the strip there. A missing point or any other exception is
    // only logged.
    private void scrollToNow() {
        if (hour24Scroll == null || hour24FloatView == null) {
            return;
        }
        try {
            int currentHour = DataPointsConvertor.indexOfContent(hour24FloatView.getData(), ResUtil.getString(R.string.now));
            float f = hour24FloatView.getPointX(currentHour);
            hour24Scroll.smoothScrollTo((int) f, 0);
        } catch (Exception e) {
            MojiLog.debug(this, e);
        }
    }

    @Override
    public void onDestroy() {

        MojiLog.debug(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onDetach() {

        MojiLog.debug(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    public static boolean sPendingFlag = false;

    /** The other version set this while its ForecastActivity was open; here nothing sets it, ForecastActivity only clears it. */
    public static boolean hasOpened = false;

    // Set when toggleVoice had to wait for a refresh; cleared in onRefreshFinished after the
    // waiting dialog is dismissed.
    private boolean pendingRefreshDialog = false;

    // The last successful result for this page, kept until onRefreshFinished applies it through
    // message 0.
    private WeatherUpdater.Result lastResult;


    // Breeze and no-fixed-direction strings get the generic wind icon, and rotating wind gets its
    // own icon. Other directions get a per-direction arrow outside the macaron theme, while the
    // macaron theme always uses the generic icon. Every branch makes the icon visible.
    private void updateWindIcon(CityWeatherInfo mCityInfo) {
        if (getActivity() == null)
            return;

        if (getActivity().getResources().getString(R.string.trend_wind_breeze).equals(mCityInfo.mWeatherMainInfo.mWindDirection)
                || getActivity().getResources().getString(R.string.trend_wind_nofixd).equals(mCityInfo.mWeatherMainInfo.mWindDirection)) {
            windDirectionIcon.setImageResource(R.drawable.main_icon_wind);
            windDirectionIcon.setVisibility(View.VISIBLE);
        } else if (getActivity().getResources().getString(R.string.trend_wind_rotate).equals(mCityInfo.mWeatherMainInfo.mWindDirection)) {
            windDirectionIcon.setImageResource(R.drawable.main_icon_wind_rotate);
            windDirectionIcon.setVisibility(View.VISIBLE);
        } else if (!Util.isMacaronTheme()) { //如果是旧版
            if (mCityInfo != null && mCityInfo.mWeatherMainInfo != null) {
                windDirectionIcon.setImageResource(windIconResource(mCityInfo.mWeatherMainInfo.mWindDirection, getActivity()));
            } else {
                windDirectionIcon.setImageResource(R.drawable.main_icon_wind_no);
            }
            windDirectionIcon.setVisibility(View.VISIBLE);
        } else {
            //如果是马卡龙
            windDirectionIcon.setImageResource(R.drawable.main_icon_wind);
            windDirectionIcon.setVisibility(View.VISIBLE);
        }
    }

    // Compares the direction with eight localised names in order. An empty direction, the first
    // name or any unmatched text falls back to the first arrow.
    private int windIconResource(String direction, Context context) {
        int windIcon = R.drawable.trend_wind_1;

        if (Util.isNotEmpty(direction) && (!direction.equals(ResUtil.getString(R.string.trend_wind_1)))) {
            if (direction.equals(ResUtil.getString(R.string.trend_wind_2))) {
                windIcon = R.drawable.trend_wind_2;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_3))) {
                windIcon = R.drawable.trend_wind_3;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_4))) {
                windIcon = R.drawable.trend_wind_4;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_5))) {
                windIcon = R.drawable.trend_wind_5;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_6))) {
                windIcon = R.drawable.trend_wind_6;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_7))) {
                windIcon = R.drawable.trend_wind_7;
            } else if (direction.equals(ResUtil.getString(R.string.trend_wind_8))) {
                windIcon = R.drawable.trend_wind_8;
            }
        }
        return windIcon;
    }

    // Copied from the city in updateWeatherViews only when non-null, so a city without a trend
    // list keeps the previous list. updateWindList and addForecastClickAreas read it.
    private List<WeatherTrendInfo> trendList;



    /**
     * Update weather views
     *
     * @param mCityInfo
     */
    private void updateWeatherViews(CityWeatherInfo mCityInfo) {
        long startTime = System.currentTimeMillis();

        try {
            startTime = System.currentTimeMillis();
            try {
                updateHour24Forecast(mCityInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //实况天气模块，城市基本信息
            cityInfoView.updateInfo(mCityInfo);
            //更新实况天气
            try {
                updateCurrentWeather(mCityInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (mCityInfo != null) {
                // trendList must be set before updateWindList, which reads it.
                if (mCityInfo.mWeatherTrendInfoList != null) {
                    trendList = mCityInfo.mWeatherTrendInfoList;
                }
            }
            startTime = System.currentTimeMillis();
            MojiLog.debug(TAG, "result.mWeatherMainInfo.mHumidity = "
                    + mCityInfo.mWeatherMainInfo.mHumidity);
            startTime = System.currentTimeMillis();
            //风向风力
            try {
                // -1 selects the full-screen-width layout in updateWindList.
                updateWindList(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTime = System.currentTimeMillis();

            //生活指数
            lifeLayout.removeAllViews();
            //筛选出可用指数
            List<WeatherIndexInfo> mWeatherIndexInfoList = new ArrayList<WeatherIndexInfo>();
            for (int i = 0; i < mCityInfo.mWeatherIndexInfoList.size(); i++) {
                // Levels 2 and 3 are dropped, and each kept entry is reported. Level 1 entries
                // become the limit-number cell below; the others become normal cells.
                if (mCityInfo.mWeatherIndexInfoList.get(i).mIndexLevel != 2 && mCityInfo.mWeatherIndexInfoList.get(i).mIndexLevel != 3) {
                    mWeatherIndexInfoList.add(mCityInfo.mWeatherIndexInfoList.get(i));
                    StatUtil.reportTagWithValue(STAT_TAG.weather_index_show, "" + mCityInfo.mWeatherIndexInfoList.get(i).mIndexLevel);
                }
            }
            MojiLog.debug(TAG, "TodayIndex------------:" + todayIndex);
            if (mWeatherIndexInfoList.size() != 0) {
                lifeStyleLayout.setVisibility(View.VISIBLE);
                for (int index = 0; index < mWeatherIndexInfoList.size(); index++) {
                    if (mWeatherIndexInfoList.get(index).mIndexLevel == 1) {
                        MojiLog.debug(TAG, "设置尾号限行");
                        try {
                            // Passes both the filtered position, which places the cell in the
                            // grid, and the entry's index in the full list, which supplies the
                            // data.
                            addLimitNumberItem(mCityInfo, index, mCityInfo.mWeatherIndexInfoList.indexOf(mWeatherIndexInfoList.get(index)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            //生活指数展示，两列排列
                            View item = layoutInflater.inflate(
                                    R.layout.layout_life_item, null);
                            // Two columns, each half the screen width minus 1 px and 60 dp tall,
                            // with rows 2 px apart. With screenWidth 1080 and density 3, filtered
                            // index 3 lands at left 540 + 1 = 541 and top 1 * round(2 + 180) =
                            // 182.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    Math.round(screenWidth / 2 - 1),
                                    Math.round(60 * ResUtil.getDensity()));
                            //奇数在右
                            int left = (index % 2) * screenWidth / 2
                                    + ((index % 2 == 0) ? 0 : 1);
                            int top = (index / 2) * Math.round(2 + 60 * ResUtil.getDensity());

                            params.leftMargin = left;
                            params.topMargin = top;

                            lifeLayout.addView(item, index, params);
                            lifeLayout.requestLayout();
                            //加载图标
                            ImageView image1 = (ImageView) item.findViewById(R.id.life_image_1);
                            image1.getWidth();
                            displayImage(image1, mWeatherIndexInfoList.get(index).mIconUrl,
                                    R.drawable.life_index_default_icon);

                            //设置点击监听
                            item.setOnClickListener(new IndexClickListener(mWeatherIndexInfoList.get(index), -1));

                            ((TextView) item.findViewById(R.id.life_text_1)).setText(
                                    mWeatherIndexInfoList.get(index).mIndexDes);
                            ((TextView) item.findViewById(R.id.life_text_2)).setText(
                                    mWeatherIndexInfoList.get(index).mIndexName);
                            //紫外线为空时用指数描述补上
                            if (ResUtil.getString(R.string.life_index_ultraviolet).equals(mWeatherIndexInfoList.get(index).mIndexName)) {
                                if (mCityInfo.mWeatherMainInfo != null && Util.isEmpty(mCityInfo.mWeatherMainInfo.mUV)) {
                                    mCityInfo.mWeatherMainInfo.mUV = mWeatherIndexInfoList.get(index).mIndexDes;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                lifeStyleLayout.setVisibility(View.GONE);
            }

            // start curve animation and fade in
            refreshOnScroll();
            startFadeIn();

            Message refresh = handler.obtainMessage(106);
            handler.sendMessageDelayed(refresh, 300);
        } catch (Exception e) {
            MojiLog.error(TAG, "", e);
        }

        // Outside the macaron theme, the overflow help view is shown only when its flag allows it
        // and it is still GONE; it is then marked as shown.
        if (!Util.isMacaronTheme() && MainActivity.instance != null) {
            if (Gl.shouldShowOverflowHelp1()) {
                if (MainActivity.instance.overflowHelp1.getVisibility() == View.GONE) {
                    MainActivity.instance.overflowHelp1.setVisibility(View.VISIBLE);
                    Gl.markOverflowHelp1Shown(81015002L);
                }
            }
        }
    }

    // Needs bound views and a non-empty 24-hour list. Sunrise and sunset are formatted as HH:mm in
    // the city's time zone; if the first forecast hour is already past either one, the next day's
    // time from the daily list is used instead. The curve view is sized at 51 dp per point, so 24
    // points at density 3 give 24 * 153 = 3672 px, and the float view gets the same points.
    private void updateHour24Forecast(CityWeatherInfo mCityInfo) {
        if (hour24View == null) {
            return;
        }
        if (mCityInfo == null) {
            return;
        }
        if (mCityInfo.m24HourForecastList == null || mCityInfo.m24HourForecastList.size() == 0) {
            return;
        }
        String timeZone = mCityInfo.mWeatherMainInfo.mTimezone;
        Date dateSunRise = new Date(mCityInfo.mWeatherMainInfo.mSunRise);
        Date dateSunSet = new Date(mCityInfo.mWeatherMainInfo.mSunSet);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        dateFormat.setTimeZone(tz);
        //获取实况天气的日出日落时间
        String strSunRise = dateFormat.format(dateSunRise);
        String strSunSet = dateFormat.format(dateSunSet);
        long startTime = mCityInfo.m24HourForecastList.get(0).mPredictDate; //24小时预报的第一个小时
        //预报起点晚于日出/日落时，取下一天的时间
        if (isFutureTime(dateSunRise, startTime, tz)) {
            strSunRise = formatSunTime(mCityInfo, dateFormat, timeZone, true);
        }
        if (isFutureTime(dateSunSet, startTime, tz)) {
            strSunSet = formatSunTime(mCityInfo, dateFormat, timeZone, false);
        }
        Vector<DataPoint> points =
                DataPointsConvertor.fromDayDetails(mCityInfo.m24HourForecastList, strSunRise,
                        strSunSet, timeZone);

        hour24View.setData(points);

        ViewGroup.LayoutParams vlp = hour24View.getLayoutParams();
        vlp.width = UiUtil.dpToPx(51) * points.size();
        hour24View.setLayoutParams(vlp);

        hour24FloatView.setType(CurveDrawer.TYPE.HOUR24);
        hour24FloatView.setData(points);
    }

    // Returns true when startTime is after the given instant, or when either argument is null. The
    // Calendar keeps the same instant, so the time zone does not change the comparison. For
    // example, sunrise at 06:00 and a first forecast hour at 09:00 gives true.
    private boolean isFutureTime(Date date, long startTime, TimeZone tz) {
        if (date == null || tz == null) {
            return true;
        }
        Calendar sunCal = Calendar.getInstance(tz);
        sunCal.setTime(date);
        if (startTime <= sunCal.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    // Finds the daily entry that is today in the city's zone, or falls back to the first entry,
    // then formats the following entry's sunrise when date is true or its sunset when it is false.
    // With no following entry, or no list, it returns the fixed "06:00" or "18:00". For example,
    // in a 7-day list where index 2 is today, it returns day 3's time.
    private String formatSunTime(CityWeatherInfo currentCity, SimpleDateFormat timeFormat, String timeZone, boolean date) {
        List<WeatherDayDetailInfo> sunRiseSunSetList = currentCity.mWeatherDayDetailInfoList;
        int index = 0;
        if (sunRiseSunSetList != null) {
            for (index = 0; index < sunRiseSunSetList.size(); index++) {
                WeatherDayDetailInfo dayInfo = sunRiseSunSetList.get(index);
                Date dayDate = new Date(dayInfo.mPredictDate);
                if (dayDate == null) {
                    continue;
                }
                if (MojiDateUtil.isTodayInZone(dayDate, timeZone)) {
                    break;
                }
            }
            //没有找到今天时从第一天算起
            if (index >= sunRiseSunSetList.size()) {
                index = 0;
            }
            if (index < sunRiseSunSetList.size() - 1) {
                return date ? timeFormat.format(new Date(sunRiseSunSetList.get(index + 1).mSunRise))
                        : timeFormat.format(new Date(sunRiseSunSetList.get(index + 1).mSunSet));
            }
        }

        return date ? "06:00" : "18:00";
    }

    // Set by addLimitNumberItem and filled by bindLimitNumber right after. With several level-1
    // entries, only the last cell's text view is kept.
    private TextView limitNumberText;


    // Shows the current temperature as digit images. The formatted string is read right to left:
    // its last three digits go to the ones, tens and hundreds icons, and a '-' shows the minus
    // icon. If the value formats as "-12", the minus, tens '1' and ones '2' show and the hundreds
    // icon stays hidden. The value -100 means no reading and shows a minus and a dash image
    // instead.
    private void updateCurrentWeather(CityWeatherInfo mCityInfo) {

        // Everything is hidden first, so a shorter number does not keep a digit from the previous
        // one.
        tempOnesIcon.setVisibility(View.GONE);
        tempTensIcon.setVisibility(View.GONE);
        tempHundredsIcon.setVisibility(View.GONE);
        tempMinusIcon.setVisibility(View.GONE);
        tempUnitIcon.setVisibility(View.GONE);


        // Every temperature image opens today's detail with a cross-fade.
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TodayDetailActivity.class);
                getActivity().startActivity(
                        intent);
                getActivity()
                        .overridePendingTransition(
                                R.anim.fade_in,
                                R.anim.fade_out);
            }
        };

        tempOnesIcon.setOnClickListener(detailListener);
        tempTensIcon.setOnClickListener(detailListener);
        tempHundredsIcon.setOnClickListener(detailListener);
        tempMinusIcon.setOnClickListener(detailListener);
        tempUnitIcon.setOnClickListener(detailListener);

        if (mCityInfo.mWeatherMainInfo.mCurrentTemperature != -100) {

            String temperatureStr = "" + ResProvider.formatUnitValue("unit_degree",
                    Integer.valueOf(mCityInfo.mWeatherMainInfo.mCurrentTemperature));

            tempLayout.setContentDescription(temperatureStr + ResUtil.getString(R.string.talkback_tempretrue));
            for (int i = temperatureStr.length() - 1; i >= 0; i--) {
                char tmpChar = temperatureStr.charAt(i);
                // Character codes 48 to 57 are '0' to '9' and 45 is '-'. Each digit resolves to
                // the drawable named "t" plus that digit.
                if (tmpChar >= 48 && tmpChar <= 57) {
                    if (i == temperatureStr.length() - 1) {
                        tempOnesIcon.setVisibility(View.VISIBLE);
                        int id = getResources().getIdentifier("t" + tmpChar, "drawable", getActivity().getPackageName());
                        tempOnesIcon.setImageResource(id);
                    } else if (i == temperatureStr.length() - 2) {
                        tempTensIcon.setVisibility(View.VISIBLE);
                        int id = getResources().getIdentifier("t" + tmpChar, "drawable", getActivity().getPackageName());
                        tempTensIcon.setImageResource(id);
                    } else if (i == temperatureStr.length() - 3) {
                        tempHundredsIcon.setVisibility(View.VISIBLE);
                        int id = getResources().getIdentifier("t" + tmpChar, "drawable", getActivity().getPackageName());
                        tempHundredsIcon.setImageResource(id);
                    }
                }
                if (tmpChar == 45) {
                    tempMinusIcon.setVisibility(View.VISIBLE);
                }
            }

        } else { //无温度数据时显示横线
            tempMinusIcon.setVisibility(View.VISIBLE);

            tempOnesIcon.setVisibility(View.VISIBLE);
            tempOnesIcon.setImageResource(R.drawable.minus);
        }

        tempUnitIcon.setVisibility(View.VISIBLE);
        tempUnitIcon.setImageResource(R.drawable.centigrade);

        nowDescText.setText(ResProvider.capitalize(mCityInfo.mWeatherMainInfo.mWeatherDescription));
        //温度区间
        String lowTemperatureStr = "--";
        // -274 for the low and 100 for the high are the "no value" markers that leave "--" in
        // place.
        if (mCityInfo.mWeatherMainInfo.mLowTemperature != -274) {
            lowTemperatureStr = "" + ResProvider.formatUnitValue(
                    "unit_degree",
                    Integer.valueOf(mCityInfo.mWeatherMainInfo.mLowTemperature));
        }
        String highTemperatureStr = "--";
        if (mCityInfo.mWeatherMainInfo.mHighTemperature != 100) {
            highTemperatureStr = "" + ResProvider.formatUnitValue(
                    "unit_degree",
                    Integer.valueOf(mCityInfo.mWeatherMainInfo.mHighTemperature));
        }
        String tipsStr = mCityInfo.mWeatherMainInfo.mTips;

        nowTempRangeText
                .setContentDescription(ResUtil
                        .getString(R.string.talkback_tempretrue_diff)
                        + lowTemperatureStr
                        + ResUtil
                        .getString(R.string.talkback_tempretrue_diff_dot)
                        + highTemperatureStr
                        + ResProvider
                        .getUnitValue("unit_degree"));

        updateWindIcon(mCityInfo);

        // The speed unit's position in the symbol array picks the format. Position 0 shows the
        // wind level followed by the unit text, and any later position shows the converted numeric
        // speed. A unit not in the array leaves the wind text unchanged.
        String unit = Gl.getUnit(UnitActivity.UnitType.Speed.name());
        List<String> pinyinUnits = Arrays.asList(Gl.getAppContext().getResources()
                .getStringArray(R.array.units_speed_symbol));
        if (pinyinUnits.contains(unit)) {
            int index = pinyinUnits.indexOf(unit);
            if (index == 0) {
                nowWindText.setText(mCityInfo.mWeatherMainInfo.mWindDirection
                        + " " + mCityInfo.mWeatherMainInfo.mWindLevel
                        + ResProvider.getUnitValue("unit_speed"));
            } else {
                nowWindText.setText(mCityInfo.mWeatherMainInfo.mWindDirection
                        + " "
                        + ResProvider.formatUnitValue("unit_speed",
                        Double.valueOf(mCityInfo.mWeatherMainInfo.mWindSpeeds))
                        + ResProvider.getUnitValue("unit_speed"));
            }
        }

        // Tips are split on "||". The first part replaces the temperature range only in special
        // weather; otherwise the humidity is shown as a whole percentage.
        if (!"".equals(mCityInfo.mWeatherMainInfo.mTips.trim())) {
            MojiLog.debug(TAG,
                    "tips=" + mCityInfo.mWeatherMainInfo.mTips);
            String[] mTipsStr = mCityInfo.mWeatherMainInfo.mTips
                    .split("\\|\\|");

            if (!"".equals(mTipsStr[0])
                    && mCityInfo.mWeatherMainInfo.mIsSpecialWeather) {
                nowTempRangeText.setText(mTipsStr[0]);
                nowTempRangeText.setVisibility(View.VISIBLE);
                humidityText.setVisibility(View.GONE);
            } else {
                nowTempRangeText.setVisibility(View.GONE);
                //湿度
                humidityText.setVisibility(View.VISIBLE);
                humidityText.setText(
                        (int) mCityInfo.mWeatherMainInfo.mHumidity + "%");
            }
        } else {
            nowTempRangeText.setVisibility(View.GONE);
            humidityText.setVisibility(View.VISIBLE);
            humidityText.setText((int) mCityInfo.mWeatherMainInfo.mHumidity + "%");
        }
        // Defaults to 0 when no trend date matches today in the city's zone; if several match, the
        // last one wins.
        int todayIndex = 0;
        //今明天气
        List<WeatherTrendInfo> mWeatherTrendInfoList = mCityInfo.mWeatherTrendInfoList;
        if (mWeatherTrendInfoList != null) {
            for (int i = 0; i < mWeatherTrendInfoList.size(); i++) {
                WeatherTrendInfo todayWeatherTrendInfo = mWeatherTrendInfoList
                        .get(i);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone(mCityInfo.mWeatherMainInfo.mTimezone));
                if (sdf.format(new Date()).equals(todayWeatherTrendInfo.mDate)) {
                    todayIndex = i;
                }
            }
            todayLunarText.setText(getString(R.string.today));
            tomorrowLunarText.setText(getString(R.string.tomorrow));

            // Tomorrow needs an entry after today. Without one, the today and tomorrow cards keep
            // their previous values.
            if (todayIndex < mWeatherTrendInfoList.size() - 1) {
                tomorrowDescText.setText(mWeatherTrendInfoList.get(todayIndex + 1).mHighTempDes);
                tomorrowIcon.setImageResource(UiUtil.getWeatherIcon(mWeatherTrendInfoList.get(todayIndex + 1).mHightWeatherID, true));

                Date mSunRise = new Date(mCityInfo.mWeatherMainInfo.mSunRise);
                Date mSunSet = new Date(mCityInfo.mWeatherMainInfo.mSunSet);
                Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone(mCityInfo.mWeatherMainInfo.mTimezone));

                //白天显示白天天气，否则显示夜间天气
                if (mSunRise != null && todayCal.getTimeInMillis() > mSunRise.getTime() && todayCal.getTimeInMillis() < mSunSet.getTime()) {
                    todayTempRangeText.setText("" + ResProvider.formatUnitValue(
                            "unit_degree",
                            Integer.valueOf(mWeatherTrendInfoList.get(todayIndex).mHighTemperature)) + "/"
                            + ResProvider.formatUnitValue(
                            "unit_degree",
                            Integer.valueOf(mWeatherTrendInfoList.get(todayIndex).mLowTemperature))
                            + ResProvider.getUnitValue("unit_degree"));
                    todayDescText.setText(mWeatherTrendInfoList.get(todayIndex).mHighTempDes);
                    todayIcon.setImageResource(UiUtil.getWeatherIcon(mWeatherTrendInfoList.get(todayIndex).mHightWeatherID, true));
                } else {
                    todayTempRangeText.setText(getString(R.string.lowest_temp) + " " + ResProvider.formatUnitValue(
                            "unit_degree",
                            Integer.valueOf(mWeatherTrendInfoList.get(todayIndex).mLowTemperature))
                            + ResProvider.getUnitValue("unit_degree"));

                    todayDescText.setText(mWeatherTrendInfoList.get(todayIndex).mLowTempDes);
                    todayIcon.setImageResource(UiUtil.getWeatherIcon(mWeatherTrendInfoList.get(todayIndex).mLowWeatherID, false));
                }

                try {
                    tomorrowTempRangeText.setText(ResProvider.formatUnitValue(
                            "unit_degree",
                            Integer.valueOf(mWeatherTrendInfoList.get(todayIndex + 1).mHighTemperature)) + "/"
                            + ResProvider.formatUnitValue("unit_degree",
                            Integer.valueOf(mWeatherTrendInfoList.get(todayIndex + 1).mLowTemperature))
                            + ResProvider.getUnitValue("unit_degree"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // During the day the next event is today's sunset. Otherwise the sunrise of the daily
        // entry at todayIndex + 1 is shown, where todayIndex was found in the trend list, not the
        // daily list.
        SimpleDateFormat sdrSunRise = new SimpleDateFormat("HH:mm");
        Date mSunRise = new Date(mCityInfo.mWeatherMainInfo.mSunRise);
        Date mSunSet = new Date(mCityInfo.mWeatherMainInfo.mSunSet);
        sdrSunRise.setTimeZone(TimeZone.getTimeZone(mCityInfo.mWeatherMainInfo.mTimezone));
        Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone(mCityInfo.mWeatherMainInfo.mTimezone));

        //日出日落时间显示
        if (mSunRise != null && todayCal.getTimeInMillis() > mSunRise.getTime() && todayCal.getTimeInMillis() < mSunSet.getTime()) {
            sunTimeText.setText(getString(R.string.sunset) + " " + sdrSunRise.format(mSunSet));
        } else {
            List<WeatherDayDetailInfo> sunRiseSunSetList = mCityInfo.mWeatherDayDetailInfoList;
            if (sunRiseSunSetList != null && todayIndex + 1 <= sunRiseSunSetList.size() - 1) {
                Date sunRise = new Date(sunRiseSunSetList.get(todayIndex + 1).mSunRise);
                if (sunRise != null) {
                    sunTimeText.setText(getString(R.string.sunrise) + " " + sdrSunRise.format(sunRise));
                }
            }
        }
        // Stepped back by one before the click listeners are built. With today at trend index 1,
        // the today card opens detail position 0 and the tomorrow card opens position 1.
        if (todayIndex > 0) {
            todayIndex -= 1;
        }

        todayForecastLayout.setOnClickListener(new ForecastClickListener(todayIndex));
        if (todayIndex != mWeatherTrendInfoList.size() - 1) {
            tomorrowForecastLayout.setOnClickListener(new ForecastClickListener(todayIndex + 1));
        }
        updatePublishTime(mCityInfo);
    }

    // Uses the same two-column placement as the normal life cells. index places the cell in the
    // grid and infoIndex picks the entry in the city's full list. Mode 0 on the click listener
    // swaps the page title for the limit-number title.
    private void addLimitNumberItem(CityWeatherInfo mCityInfo, int index, int infoIndex) {
        View item = layoutInflater.inflate(R.layout.layout_limite_num_item, null);

        RelativeLayout.LayoutParams lfh = new RelativeLayout.LayoutParams(Math
                .round(screenWidth / 2 - 1), Math.round(60 * ResUtil.getDensity()));
        lfh.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lfh.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int ll = (index % 2) * screenWidth / 2
                + ((index % 2 == 0) ? 0 : 1);
        int tt = (index / 2) * Math.round(2 + 60 * ResUtil.getDensity());
        lfh.leftMargin = ll;
        lfh.topMargin = tt;

        lifeLayout.addView(item, index, lfh);
        lifeLayout.requestLayout();

        item.setOnClickListener(new IndexClickListener(mCityInfo.mWeatherIndexInfoList.get(infoIndex), 0));
        limitNumberText = ((TextView) item.findViewById(R.id.tv_limit_number));

        bindLimitNumber(mCityInfo, infoIndex);
    }

    // Measures the text with a paint at 2 * 15 * density px. If it is wider than half the screen
    // minus 82 dp, the view drops to 15 dp (unit 1 is TypedValue.COMPLEX_UNIT_DIP); otherwise the
    // layout's own size stays. At density 3 on a 1080 px screen, the limit is 540 - 246 = 294 px.
    private void bindLimitNumber(CityWeatherInfo info, int index) {
        WeatherIndexInfo wii = info.mWeatherIndexInfoList.get(index);
        MojiLog.debug(TAG, "限行尾号=" + wii.mIndexDetail);
        if (!Util.isEmpty(wii.mIndexDetail)) {
            String stringLimit = wii.mIndexDetail;

            Paint paint = new Paint();

            paint.setTextSize(2f * 15 * ResUtil.getDensity());

            //文字过长时缩小字号
            if (paint.measureText(stringLimit) > UiUtil.getScreenWidth() / 2 - 82.0F * ResUtil.getDensity()) {
                limitNumberText.setTextSize(1, 15f);
            }
            limitNumberText.setText(stringLimit);

        } else {
            limitNumberText.setText(R.string.no_limit_number);
        }
    }

    /*
     * 风向风力显示的模块
     */
    private int screenWidth;


    /**
     * 更新风速UI
     *
     * @param i
     */
    private void updateWindList(int i) {

        if (trendList == null) {
            return;
        }
        if (trendList.size() == 0) {
            return;
        }
        int mDay = trendList.size();
        int windHeight;
        if (i <= 0) {
            windHeight = UiUtil.getScreenWidth() - UiUtil.dpToPx(1);
        } else {
            windHeight = (int) ((float) (UiUtil.getScreenWidth() * mDay) / i) - UiUtil.dpToPx(1);
        }
        daysForecastView.setTrendData(trendList, cityInfo.mWeatherMainInfo.mTimezone, cityPosition);
        ViewGroup.LayoutParams vlp = daysForecastView.getLayoutParams();
        vlp.width = windHeight;
        daysForecastView.setLayoutParams(vlp);
        daysForecastView.getParent().requestLayout();

        ViewGroup.LayoutParams vlpcl = forecastClickableLayout.getLayoutParams();
        vlpcl.width = windHeight;
        forecastClickableLayout.setLayoutParams(vlpcl);
        forecastClickableLayout.getParent().requestLayout();
        addForecastClickAreas();
        daysForecastView.setVisibility(View.VISIBLE);
        TimeZone timeZone = TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat sdf1 = new SimpleDateFormat("M/d", Locale.ENGLISH);
        sdf.setTimeZone(timeZone);
        sdf1.setTimeZone(timeZone);
        // Starts at the last day and becomes the first trend entry whose month/day matches today's
        // in the city zone. Dates that fail to parse are logged and skipped.
        int todayIndex = mDay - 1;
        for (int i1 = 0; i1 < mDay; i1++) {
            Date date = new Date();
            try {
                date = sdf.parse(trendList.get(i1).mDate);

                if (sdf1.format(new Date()).equals(sdf1.format(date))) {
                    // 当前日期
                    todayIndex = i1;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // If today is the first entry, the wind row shows entries 0 to days-2; otherwise it shows
        // entries 1 to days-1. Either way it holds days-1 cells, each width / (days - 1) wide, so
        // 1077 px over 6 days gives 215 px cells.
        int offset;
        int end;
        if (todayIndex == 0) {
            offset = 0;
            end = mDay - 1;
        } else {
            offset = 1;
            end = mDay;
        }

        windLayout.removeAllViews();
        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(windHeight / (mDay - 1), ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int j = offset; j < end; j++) {
            View wind = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_wind_item, null);
            TextView windDirection = (TextView) wind
                    .findViewById(R.id.tv_wind_name);
            TextView windLevel = (TextView) wind
                    .findViewById(R.id.tv_wind_level);

            try {

                int level = -1;
                String unit = Gl.getUnit(UnitActivity.UnitType.Speed.name());
                List<String> pinyinUnits = Arrays.asList(Gl.getAppContext().getResources()
                        .getStringArray(R.array.units_speed_symbol));
                if (pinyinUnits.contains(unit)) {

                    level = pinyinUnits.indexOf(unit);
                }
                // Only today's cell switches to night values after dark. Level 0 shows wind
                // levels; any other position, including -1 for a unit not in the array, shows
                // converted speeds.
                if (j == todayIndex && cityInfo != null && !UiUtil.isDaytime(cityInfo)) {
                    windDirection.setText(trendList.get(j).mLowTempWindDirection);
                    if (level == 0) {
                        windLevel.setText(trendList.get(j).mLowTempWindLevel + ResUtil.getString(R.string.voice_level));
                    } else {
                        windLevel.setText(ResProvider.formatUnitValue("unit_speed", Double.valueOf(trendList.get(j).mWindSpeedNights)) + ResProvider.getUnitValue("unit_speed"));
                    }
                } else {
                    windDirection.setText(trendList.get(j).mHighTempWindDirection);
                    if (level == 0) {
                        windLevel.setText(trendList.get(j).mHighTempWindLevel + ResUtil.getString(R.string.voice_level));
                    } else {
                        windLevel.setText(ResProvider.formatUnitValue("unit_speed", Double.valueOf(trendList.get(j).mWindSpeedDays)) + ResProvider.getUnitValue("unit_speed"));
                    }
                }
            } catch (Exception ex) {
                MojiLog.error(TAG, "", ex);
            }

            UiUtil.setTextAlpha(windDirection, 255);
            UiUtil.setTextAlpha(windLevel, 255);
            windLayout.addView(wind, lp);
        }
    }

    // Splits the clickable strip into five equal cells, each opening daily detail for its own
    // position 0 to 4. A 1077 px strip gives 215 px cells. Old cells are removed first so repeated
    // updates do not stack them.
    private void addForecastClickAreas() {
        if (forecastClickableLayout == null || trendList == null || trendList.size() == 0) {
            return;
        }

        forecastClickableLayout.removeAllViewsInLayout();
        float viewWidth = forecastClickableLayout.getLayoutParams().width / (float) 5;
        int forViewWidth = (int) viewWidth;
        LinearLayout.LayoutParams clickParams = new LinearLayout.LayoutParams(forViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < 5; i++) {
            View v = new View(getActivity());
            v.setOnClickListener(new ForecastClickListener(i));
            v.setBackgroundResource(R.drawable.curve_click);
            v.setClickable(true);
            v.setFocusable(false);
            v.setVisibility(View.VISIBLE);
            forecastClickableLayout.addView(v, clickParams);
        }
    }

    /**
     * Forecast Click Listener
     */
    private class ForecastClickListener implements View.OnClickListener {

        private int lastIndex = -1;
        private int position;

        public ForecastClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (!Util.canClick()) {
                return;
            }

            if (v.getId() == R.id.weather_today_forecast_layout) {
                StatUtil.reportTag(STAT_TAG.weather_today_click);
            } else if (v.getId() == R.id.weather_tomorrow_forecast_layout) {
                StatUtil.reportTag(STAT_TAG.weather_tomorrow_click);
            } else {
                StatUtil.reportTagWithValue(STAT_TAG.weather_forcast_detail, "" + position);
            }

            Intent intent = new Intent(getActivity(), DailyDetailActivity.class);
            intent.putExtra(DailyDetailActivity.class.getSimpleName(), position);
            startActivity(intent);
        }
    }

    /**
     * Index Click Listener
     */
    private class IndexClickListener implements View.OnClickListener {

        private WeatherIndexInfo indexInfo;
        private int mode;

        /**
         * Constructor
         *
         * @param indexInfo:
         */
        public IndexClickListener(WeatherIndexInfo indexInfo, int mode) {

            this.indexInfo = indexInfo;
            this.mode = mode;
        }

        /**
         * @see android.view.View.OnClickListener#onClick
         */
        @Override
        public void onClick(View view) {

            if (!Util.canClick()) {
                return;
            }

            String AdTitle = indexInfo.mIndexName;
            String wapUrl = Util.buildIndexUrl(indexInfo.mIndexWapUrl);
            MojiLog.debug("aaa", "wapUrl = " + wapUrl);
            if (mode == 0) {
                AdTitle = ResUtil.getString(R.string.life_item_car_limit);

            }

            StatUtil.reportTagWithValue(STAT_TAG.weather_index_click, "" + indexInfo.mIndexLevel);

            MojiLog.debug(TAG, wapUrl);

            Intent intent = new Intent(getActivity(), WebViewActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("AdTitle", AdTitle);
            bundle.putString("AdUrl", wapUrl);
            bundle.putInt("INDEX_LEVEL", indexInfo.mIndexLevel);
            bundle.putString("TYPE", BaseWebViewActivity.WEB_TYPE_ENUM.INDEX.name());


            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // Swaps in the broadcasting drawable and starts it. The cast assumes that resource is an
    // AnimationDrawable, and any failure is logged.
    public void startVoiceAnimation() {
        MojiLog.debug(TAG, "startVoiceAnimation");

        try {
            if (voiceButton != null) {
                MojiLog.debug(TAG, "startVoiceAnimation");
                voiceButton.setImageResource(R.drawable.broadcasting_anim);
                ((AnimationDrawable) voiceButton.getDrawable()).start();
            }
        } catch (Exception ex) {
            MojiLog.debug(this, "", ex);
        }


    }

    // Stops a running animation before restoring the idle selector, so the old frames do not keep
    // cycling.
    public void stopVoiceAnimation() {
        try {
            if (voiceButton != null) {

                if (voiceButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) voiceButton.getDrawable()).stop();
                }

                voiceButton.setImageResource(R.drawable.main_voice_selector);
            }
        } catch (Exception ex) {
            MojiLog.debug(this, "", ex);
        }

    }

    // Starts the trend and 24-hour curve animations once the list has scrolled at least height
    // pixels down, measured as -(child top + topOffset). With height 1491 and a child top of
    // -1500, -(-1500 - 1) = 1501 >= 1491, so they start. The 24-hour curve animates only while its
    // container is visible.
    private void animateOnScroll(int height) {
        if (weatherListView != null && height > 0) {
            int top = weatherListView.getChildAt(0).getTop() + topOffset;
            if (-(top) >= height) {
                if (daysForecastView != null) {
                    daysForecastView.startAnimation();
                }
                if (hour24Container.getVisibility() == View.VISIBLE && hour24View != null) {
                    hour24View.startCurveAnimation();
                }
            }
        }
    }

    // Uses the full list height as the threshold, so the curves animate only once the detail part
    // is fully in view.
    public void refreshOnScroll() {
        animateOnScroll(listHeight);
    }

    // Safe to call repeatedly: the animation is built once, and the timer does not restart while
    // one is running.
    public void startFadeIn() {
        initFadeInAnimation();
        startFadeTimer();
    }

    private AlphaAnimation fadeInAnimation;

    // One shared one-second fade from 0 to 1 that holds its end state. Its end callback makes all
    // content visible, and the last step of the fade timer reuses it.
    private void initFadeInAnimation() {
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setFillEnabled(true);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setDuration(1000);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setContentVisible(true);
                }
            });
        }
    }

    // A single 300 ms animation instance is started on all ten views so they fade together. Its
    // end sets them INVISIBLE and clears their animations.
    protected void fadeOutContent() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setContentVisible(false);
            }
        });
        if (moreInfoLayout != null) {
            moreInfoLayout.startAnimation(animation);
        }

        if (tempLayout != null) {
            tempLayout.startAnimation(animation);
        }

        if (nowWindLayout != null) {
            nowWindLayout.startAnimation(animation);
        }

        if (nowDescText != null) {
            nowDescText.startAnimation(animation);
        }

        if (nextPageLayout != null) {
            nextPageLayout.startAnimation(animation);
        }

        if (voiceButton != null) {
            voiceButton.startAnimation(animation);
        }

        if (shopLayout != null) {
            shopLayout.startAnimation(animation);
        }

        if (topLayout != null) {
            topLayout.startAnimation(animation);
        }

        if (forecastLayout != null) {
            forecastLayout.startAnimation(animation);
        }

        if (currentDividerIcon != null) {
            currentDividerIcon.startAnimation(animation);
        }
    }

    // INVISIBLE, not GONE, keeps their layout space while they are hidden. clearAnimation also
    // drops any held fill-after state.
    private void setContentVisible(boolean isVisible) {
        setViewVisible(moreInfoLayout, isVisible);
        setViewVisible(tempLayout, isVisible);
        setViewVisible(nowWindLayout, isVisible);
        setViewVisible(nowDescText, isVisible);
        setViewVisible(shopLayout, isVisible);
        setViewVisible(voiceButton, isVisible);
        setViewVisible(topLayout, isVisible);
        setViewVisible(nextPageLayout, isVisible);
        setViewVisible(currentDividerIcon, isVisible);
        setViewVisible(forecastLayout, isVisible);
    }


    // Each call builds a fresh set. The view slides in from two of its own widths to the left over
    // 1 s, and the alpha part starts after 500 ms and lasts 500 ms; both decelerate and hold their
    // end state.
    private static AnimationSet createFadeSlideAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 10.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatCount(0);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }

    // onTick receives the time left. Only ticks with at least 1000 ms left act, which is the first
    // 700 ms of the 1700 ms timer, in 100 ms bands: top and more-info, description, shop and
    // voice, wind, temperature, then divider, forecast and next page. For example, 1250 ms left
    // gives 250, the wind band. fadeInView skips views already animating, so the several 50 ms
    // ticks in one band start each view once.
    class FadeTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and
         *                          {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public FadeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Cancelling also nulls fadeTimer, so the next startFadeIn can create a new timer.
            cancelFadeTimer();
            setContentVisible(true);
        }

        @Override
        public void onTick(long leftTimeInMilliseconds) {
            leftTimeInMilliseconds = leftTimeInMilliseconds - 1000;
            if (leftTimeInMilliseconds >= 0) {
                if (leftTimeInMilliseconds >= 500) {
                    fadeInView(topLayout);
                    fadeInView(moreInfoLayout);
                } else if (leftTimeInMilliseconds >= 400) {
                    fadeInView(nowDescText);
                } else if (leftTimeInMilliseconds >= 300) {
                    fadeInView(shopLayout);
                    fadeInView(voiceButton);
                } else if (leftTimeInMilliseconds >= 200) {
                    fadeInView(nowWindLayout);
                } else if (leftTimeInMilliseconds >= 100) {
                    fadeInView(tempLayout);
                } else if (leftTimeInMilliseconds >= 0) {
                    startViewAnimation(currentDividerIcon, fadeInAnimation);
                    startViewAnimation(forecastLayout, fadeInAnimation);
                    startViewAnimation(nextPageLayout, fadeInAnimation);
                }
            }
        }

    }

    // Does nothing while a timer exists, so a second update during the 1.7 s fade does not restart
    // it.
    private void startFadeTimer() {
        if (fadeTimer == null) {
            fadeTimer = new FadeTimer(1700, 50);
            fadeTimer.start();
        }
    }

    private void cancelFadeTimer() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
    }

    private FadeTimer fadeTimer;

    // Skips views that already have an animation attached; startViewAnimation has the same guard
    // for the shared fade.
    private void fadeInView(final View view) {
        if (view != null && view.getAnimation() == null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(createFadeSlideAnimation());
        }
    }

    private void startViewAnimation(final View view, Animation animation) {
        if (animation != null && view != null && view.getAnimation() == null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    // Ignores views that are not bound yet.
    private void setViewVisible(final View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            view.clearAnimation();
        }

    }

    // Expanding uses factor 1.0 and collapsing the slower-ending 0.7.
    private Interpolator decelerateInterpolator = new DecelerateInterpolator(1.0F);
    private Interpolator slowDecelerateInterpolator = new DecelerateInterpolator(0.7F);

    // First measures how much taller the frame gets at WRAP_CONTENT. On the next pre-draw it
    // resets the frame to its old height and animates the height from settled to settled + extra
    // over 300 ms, sliding the container down from a negative top margin and turning the arrow to
    // 180 degrees. With settled 120 px and wrapped 520 px, finalHeight is 400; at value 0.5 the
    // height is 320 and the margin is -(200 - 120) = -80. The listener removes itself so it runs
    // once, and it returns false to skip drawing that intermediate frame.
    public void expandHour24(final ViewGroup viewGroup) {
        StatUtil.reportTag(STAT_TAG.weather_24hour_open);
        final int settledHeight = viewGroup.getHeight();
        viewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        hour24Container.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = weatherListView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onPreDraw() {
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(this);
                    }
                    final int finalHeight = viewGroup.getHeight() - settledHeight;
                    viewGroup.getLayoutParams().height = settledHeight;
                    ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, -finalHeight, 0, 0);
                    viewGroup.requestLayout();
                    ValueAnimator hour24Animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(300);
                    hour24Animator.setInterpolator(decelerateInterpolator);
                    hour24Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            viewGroup.getLayoutParams().height = (int) (value * finalHeight + settledHeight);
                            ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, (int) -((1 - value) * finalHeight - settledHeight), 0, 0);
                            hour24ArrowIcon.setRotation(180 * value);
                            viewGroup.requestLayout();
                        }
                    });
                    hour24Animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            hour24ArrowIcon.setRotation(180);

                            if (hour24View != null) {
                                hour24View.startCurveAnimation();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    hour24Animator.start();
                    return false;
                }
            });

        } else {
            hour24ArrowIcon.setImageResource(R.drawable.ic_expand_up_selector);
        }
    }

    // Hides the container to trigger a layout pass, then in the pre-draw shows it again and
    // animates the frame from its current height down to 0, pulling the container up by the same
    // amount and turning the arrow back. With settled 520 px, at value 0.5 the height is 260 and
    // the margin is -260. At the end the margin returns to 0, the container is GONE and the curve
    // is reset.
    public void collapseHour24(final ViewGroup viewGroup) {
        StatUtil.reportTag(STAT_TAG.weather_24hour_close);
        final int settledHeight = viewGroup.getHeight();
        hour24Container.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = weatherListView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onPreDraw() {
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        }
                        final int finalPlus = 0 - settledHeight;

                        hour24Container.setVisibility(View.VISIBLE);
                        ValueAnimator hour24Animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(300);
                        hour24Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                viewGroup.getLayoutParams().height = (int) (value * finalPlus + settledHeight);
                                ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, (int) (value * finalPlus), 0, 0);
                                hour24ArrowIcon.setRotation(180 * (1 - value));
                                viewGroup.requestLayout();
                            }
                        });
                        hour24Animator.setInterpolator(slowDecelerateInterpolator);
                        hour24Animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                viewGroup.getLayoutParams().height = 0;
                                ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, 0, 0, 0);
                                hour24Container.setVisibility(View.GONE);
                                hour24ArrowIcon.setRotation(0);

                                if (hour24View != null) {
                                    hour24View.resetCurve();
                                    hour24View.postInvalidate();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        hour24Animator.start();
                        return false;
                    }
                });
            }

        } else {
            hour24ArrowIcon.setImageResource(R.drawable.ic_expand_down_selector);
            hour24Container.setVisibility(View.GONE);
        }
    }

    // Instant counterpart of expandHour24, applied to sibling pages by syncHour24Fragments. It
    // does not animate or start the curve.
    @SuppressLint("NewApi")
    public void showHour24() {
        try {
            StatUtil.reportTag(STAT_TAG.weather_24hour_open);
            int settledHeight = hour24Frame.getHeight() + 1;

            hour24Container.setVisibility(View.VISIBLE);
            hour24Frame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, 0, 0, 0);
            hour24Frame.requestLayout();

            if (Build.VERSION.SDK_INT >= 11) {
                hour24ArrowIcon.setRotation(180);
            } else {
                hour24ArrowIcon.setImageResource(R.drawable.ic_expand_up_selector);
            }
        } catch (Exception e) {
            MojiLog.debug(this, e);
        }
    }

    // Instant counterpart of collapseHour24. The frame height becomes 0, the container is pushed
    // up by its old height plus 1 px, and the curve is reset.
    @SuppressLint("NewApi")
    public void hideHour24() {
        StatUtil.reportTag(STAT_TAG.weather_24hour_close);
        int settledHeight = hour24Frame.getHeight() + 1;

        hour24Frame.getLayoutParams().height = 0;
        ((FrameLayout.LayoutParams) hour24Container.getLayoutParams()).setMargins(0, -settledHeight, 0, 0);
        hour24Container.setVisibility(View.GONE);
        hour24Frame.requestLayout();
        if (Build.VERSION.SDK_INT >= 11) {
            hour24ArrowIcon.setRotation(0);
        } else {
            hour24ArrowIcon.setImageResource(R.drawable.ic_expand_down_selector);
        }

        if (hour24View != null) {
            hour24View.resetCurve();
            hour24View.postInvalidate();
        }
    }

    // Fades the sun-time text out over 300 ms and slides the 24-hour label left by the screen
    // width minus the label's width minus 61.5 dp. For example, 1080 - 200 - 184.5 = 695.5 px at
    // density 3.
    public void hideSunTimeText() {

        AlphaAnimation sunTimeAlphaAnim = new AlphaAnimation(1.0F, 0.0F);
        sunTimeAlphaAnim.setFillEnabled(true);
        sunTimeAlphaAnim.setFillAfter(true);
        sunTimeAlphaAnim.setDuration(300);
        sunTimeAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (sunTimeText != null) {
                    sunTimeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (sunTimeText != null) {
                    sunTimeText.setVisibility(View.GONE);
                }
            }
        });
        if (sunTimeText != null) {
            sunTimeText.startAnimation(sunTimeAlphaAnim);
        }

        TranslateAnimation hour24TranslateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -(UiUtil.getScreenWidth() - hour24Text.getWidth() - 61.5f * ResUtil.getDensity()),
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        hour24TranslateAnim.setFillEnabled(true);
        hour24TranslateAnim.setFillAfter(true);
        hour24TranslateAnim.setDuration(300);
        hour24TranslateAnim.setInterpolator(new DecelerateInterpolator());
        if (hour24Text != null) {
            hour24Text.startAnimation(hour24TranslateAnim);
        }
    }

    // Reverse of hideSunTimeText. The fade-in starts 100 ms late while the label slides back to
    // its place.
    public void showSunTimeText() {

        AlphaAnimation sunTimeAlphaAnim = new AlphaAnimation(0.0F, 1.0F);
        sunTimeAlphaAnim.setFillEnabled(true);
        sunTimeAlphaAnim.setFillAfter(true);
        sunTimeAlphaAnim.setStartOffset(100);
        sunTimeAlphaAnim.setDuration(300);
        sunTimeAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                sunTimeText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        sunTimeText.startAnimation(sunTimeAlphaAnim);

        TranslateAnimation hour24TranslateAnim = new TranslateAnimation(Animation.ABSOLUTE, -(UiUtil.getScreenWidth() - hour24Text.getWidth() - 61.5f * ResUtil.getDensity()),
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        hour24TranslateAnim.setFillEnabled(true);
        hour24TranslateAnim.setFillAfter(true);
        hour24TranslateAnim.setDuration(300);
        hour24TranslateAnim.setInterpolator(new DecelerateInterpolator());
        hour24Text.startAnimation(hour24TranslateAnim);
    }

    private Dialog updatingDialog;

    private CDialogManager dialogManager;

    private TextView processText;

    // While this page's city is refreshing or flagged for update and nothing is playing, it only
    // shows a waiting dialog and sets pendingRefreshDialog; onRefreshFinished dismisses the dialog
    // and calls back here. Otherwise it acts on the pager's current city. With no city set, it
    // opens the add-city dialog; while playing, it stops playback. A city with current data and a
    // volume index from 1 to 5 plays after an SD-card check, with 5 allowed only in daytime;
    // anything else asks for an update.
    private void toggleVoice() {
        MojiLog.debug(TAG, "doBroadcast");
        if (cityInfo != null) {
            MojiLog.debug(TAG, "mIsRefreshing = " + refreshing + ", mCityInfo.forceUpdate = " + cityInfo.forceUpdate);
        }

        //正在更新时，先显示更新中的对话框，更新完成后再播报
        if ((cityInfo != null) && (refreshing || cityInfo.forceUpdate) && !PlayerUtil.isPlaying()) {
            pendingRefreshDialog = true;

            View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_voice_file, null);

            processText = ((TextView) dialog.findViewById(R.id.process_tv));
            processText.setText(ResUtil.getString(R.string.weather_is_updating));
            updatingDialog = new Dialog(getActivity(), R.style.dialog);
            updatingDialog.setContentView(dialog);
            updatingDialog.setCanceledOnTouchOutside(false);
            // The dialog is a square 55% of the screen width on each side, for example 594 px on a
            // 1080 px screen.
            updatingDialog.getWindow().getAttributes().width = (int) (UiUtil.getScreenWidth() * 0.55f);
            updatingDialog.getWindow().getAttributes().height = (int) (UiUtil.getScreenWidth() * 0.55f);
            updatingDialog.show();
        } else {
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());

            int nVolumeIndex = Util.getVolumeIndex();

            boolean isDaytime = UiUtil.isDaytime(cityInfo);

            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                dialogManager.showAddCityDialog();
            } else if (PlayerUtil.isPlaying()) {
                StatUtil.reportEvent("voice_play_manual", "stop");
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                PlayerUtil.stopAndCancelNotification(getActivity());
            } else if (cityInfo.mShowType != CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE
                    && nVolumeIndex >= 1 && nVolumeIndex <= 5
                    && (nVolumeIndex != 5 || isDaytime)) {
                if (!Util.isSdCardAvailable()) {
                    EventBus.getDefault().post(new VoiceAnimationEvent(false));
                    Toast.makeText(getActivity(),
                            R.string.voice_message_load_sd_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    StatUtil.reportEvent("voice_play_manual", "play");
                    PlayerUtil.playVoiceWithDialog(getActivity(), dialogManager, new VoicePlayer.OnVoiceFinishedListener() {
                        @Override
                        public void onVoiceFinished() {
                            MojiLog.debug(TAG, "onVoiceFinished");
                            EventBus.getDefault().post(new VoiceAnimationEvent(false));
                            PlayerUtil.setPlaying(false);
                        }
                    });
                }
            } else {
                StatUtil.reportEvent("voice_play_manual", "needUpdate");
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                Toast.makeText(getActivity(), R.string.dialog_widget_update, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 天气界面滑动时标题栏和背景的渐变效果
     *
     * @param alpha
     */
    @SuppressLint("NewApi")
    public void setScrollAlpha(float alpha) {
        if (alpha < 0) {
            alpha = 0.0f;
        }
        //titleBar背景渐变
        if (MainFragment.instance.titleBar != null) {
            MainFragment.instance.titleBar.setBackgroundColor(
                    ~0xffffff & (int) (128.0f * (1.0f - alpha)) << 24 |
                            0x000000);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            //背景图改变
            if (MainFragment.instance != null && MainActivity.instance.blurBkgView != null) {
                if (MainActivity.instance.blurBkgView.getDrawable() != null) {
                    MainActivity.instance.blurBkgView.setAlpha(255 - (int) (alpha * 255));
                }
            }
        }
    }

    // The out-of-date text is shown in red as it is. Other texts are shown in 50% white after
    // formatPublishText, and a null or empty time clears the view.
    private void updatePublishTime(CityWeatherInfo mCityInfo) {
        if (mCityInfo == null || publishTimeText == null) {
            return;
        }
        String publishTime = Util.formatPublishTime(mCityInfo.mWeatherMainInfo.mUpdateTimeMillis, mCityInfo.mWeatherMainInfo.mTimezone);
        if (publishTime != null && publishTime.length() > 0) {

            //根据发布时间区分颜色
            if (publishTime.equals(ResUtil.getString(R.string.ago_publish_out))) {
                publishTimeText.setTextColor(Color.RED);
                publishTimeText.setText(publishTime);
            } else {
                publishTimeText.setTextColor(getResources().getColor(R.color.white_50p));
                publishTimeText.setText(Util.formatPublishText(publishTime));
            }
        } else {
            publishTimeText.setText("");
        }
    }

    // Records the scroll state for onTouch. When scrolling goes idle, it snaps the current page
    // and copies its position to every other page. onScroll fades the title bar and background as
    // the page moves.
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            MojiLog.debug(TAG, "scrollState = " + scrollState);

            WeatherFragment.this.scrollState = scrollState;


            lastScrollIndex = -1;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {


                int item = view.getFirstVisiblePosition();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (view != null) {
                    // Here top is positive as the page scrolls down, the opposite sign of
                    // onTouch's top.
                    int top = -(view.getChildAt(0).getTop() + topOffset);
                    // refresh curve (after scroll)
                    refreshOnScroll();
                    if (!Util.isMacaronTheme()) {
                        if (MainActivity.instance != null) {
                            if (top == listHeight && Gl.shouldShowOverflowHelp3()) {
                                if (MainActivity.instance.overflowHelp3.getVisibility() == View.GONE) {
                                    MainActivity.instance.overflowHelp3.setVisibility(View.VISIBLE);
                                }
                                Gl.markOverflowHelp3Shown(81015002L);
                            }
                        }
                    }
                    MojiLog.debug(TAG, "mIsScrolling = " + scrolling);
                    //当前展示的城市且不在自动滚动中
                    if (MainFragment.instance.pagerAdapter.getItem(Gl.getCurrentCityIndex()) != null && (Gl.getCurrentCityIndex() == cityPosition)
                            && !scrolling) {
                        // 1000 px counts as the bottom for this statistic. It is sent once, and
                        // again only after the page returns to the very top.
                        if (top >= 1000 && !reachedBottom) {
                            StatUtil.reportTag(STAT_TAG.weather_slide_to_bottom);
                            reachedBottom = true;
                        } else if (top == 0) {
                            reachedBottom = false;
                        }

                        // On position 1 within one list height, the sign of the last release
                        // velocity picks the end. A slow release is split at half of scrollRange:
                        // with listHeight 1491 and scrollRange 1191, top 500 snaps back by -500
                        // and top 700 goes on by 791. Each snap is queued at the front so it runs
                        // before other pending messages.
                        if ((item == 1) && Math.abs(top) < listHeight) {
                            sScrollOffset = 0;
                            if (lastVelocity > minFlingVelocity) {
                                MojiLog.debug(TAG, "Message 3");
                                Message msg = handler.obtainMessage();
                                msg.what = 104;
                                //刷新头未收起时加上其高度
                                msg.arg1 = -(refreshing ? top + weatherListView.getHeaderHeight() : top);
                                //将消息放到消息队列的前面
                                handler.sendMessageAtFrontOfQueue(msg);
                            } else if (lastVelocity < -minFlingVelocity) {
                                MojiLog.debug(TAG, "Message 4");
                                Message msg = handler.obtainMessage();
                                msg.what = 104;
                                msg.arg1 = listHeight - Math.abs(top);
                                handler.sendMessageAtFrontOfQueue(msg);
                            } else {
                                //滑动距离小于一半时回到顶部，否则滚到底部
                                if (Math.abs(top) < Math.abs(scrollRange / 2)) {
                                    MojiLog.debug(TAG, "Message 5");
                                    Message msg = handler.obtainMessage();
                                    msg.what = 104;
                                    msg.arg1 = -(refreshing ? top + weatherListView.getHeaderHeight() : top);
                                    handler.sendMessageAtFrontOfQueue(msg);
                                } else {
                                    MojiLog.debug(TAG, "Message 6");
                                    Message msg = handler.obtainMessage();
                                    msg.what = 104;
                                    msg.arg1 = listHeight - Math.abs(top);
                                    handler.sendMessageAtFrontOfQueue(msg);
                                }
                            }
                        } else if (item == 0 && refreshing) {
                            Message msg = handler.obtainMessage();
                            msg.what = 104;
                            msg.arg1 = -top;
                            handler.sendMessageAtFrontOfQueue(msg);
                        }
                    }
                    //渐变动画
                    MojiLog.debug(this, "scrollState = " + scrollState + ",item = " + item);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Back at the top with the first child flush at 0, the title bar and
                        // background return to their starting state through alpha 1.
                        if (item <= 1 && MainActivity.instance.blurBkgView != null && MainActivity.instance.blurBkgView.getDrawable() != null && view.getChildAt(0).getTop() == 0) {
                            setScrollAlpha(1.0f);
                        }
                    }
                }
                //同步其他城市页面的滚动位置
                for (int index = 0; index < MainFragment.instance.pagerAdapter.getCount(); index++) {
                    // The check against this listener skips the page that scrolled. A refreshing
                    // sibling, when this page sits flush on position 1, is sent to position 0 so
                    // its open header stays in view; every other sibling copies the position and
                    // offset exactly. Every pager item is assumed to be a WeatherFragment.
                    if (MainFragment.instance.pagerAdapter.getItem(index) != null && !((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(index)).scrollListener.equals(this) &&
                            ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(index)).weatherListView != null) {
                        int top = view.getChildAt(0).getTop();
                        WeatherFragment temp = (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(index);
                        if (item == 1 && top == 0 && temp != null && temp.refreshing) {
                            temp.weatherListView.setSelectionFromTop(0, 0);
                        } else {
                            temp.weatherListView.setSelectionFromTop(item, top);
                        }
                    }
                }
            }
        }

        /**
         * Only the current page reacts. On position 1, the scrolled distance d = -(child top +
         * topOffset) sets alpha to 1 - d / listHeight and, within 50 px of listHeight, starts the
         * curve animations; d 745 with listHeight 1491 gives an alpha of about 0.5. On position 2,
         * the first row's height, cached while on position 1, is added so the fade continues past
         * it.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            if (weatherListView != null && MainFragment.instance.pagerAdapter.getItem(Gl.getCurrentCityIndex()) != null && (Gl.getCurrentCityIndex() == cityPosition)) {
                if (weatherListView.getChildAt(0) != null) {
                    if (firstVisibleItem == 1) {
                        int top = -(weatherListView.getChildAt(0).getTop() + topOffset);
                        int threshold = listHeight - 50;
                        if (top >= threshold) {
                            animateOnScroll(threshold);
                        }
                        setScrollAlpha(1.0f - ((float) top) / listHeight);
                        if (firstItemHeight == 0) {
                            firstItemHeight = weatherListView.getChildAt(0).getHeight();
                        }
                    } else if (firstVisibleItem == 2) {
                        int top = firstItemHeight - (weatherListView.getChildAt(0).getTop() + topOffset);
                        setScrollAlpha(1.0f - (float) top / listHeight);
                    }
                }
            }
        }
    }

    // Taps on the top block or the current-weather block scroll the page to the detail part by
    // listHeight + topOffset, plus the header when refreshing, but only when the list is at its
    // top and more than 100 ms have passed since lastTouchTime. All other views go through the ID
    // switch.
    @Override
    public void onClick(View v) {
        if (!Util.canClick()) {
            return;
        }

        if (v.equals(topLayout) || v.equals(currentLayout)) {
            if (System.currentTimeMillis() - lastTouchTime > 100 && weatherListView.getChildAt(0).getTop() == 0) {
                if (refreshing) {
                    //刷新头未收起时加上其高度
                    scrollListBy(listHeight + topOffset + weatherListView.getHeaderHeight());
                } else {
                    scrollListBy(listHeight + topOffset);
                }
            }
            return;
        }

        switch (v.getId()) {

            case R.id.weather_now_desc:
            case R.id.weather_now_wind:
            case R.id.weather_today_humidity:
            case R.id.weather_now_temp_interval:
            case R.id.iv_weather_more:
            case R.id.weather_now_high_light:
            case R.id.weather_today_lunar:
                Intent todayDetailIntent = new Intent(getActivity(), TodayDetailActivity.class);
                StatUtil.reportTag(STAT_TAG.weather_live_detail);
                getActivity().startActivity(todayDetailIntent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;
            case R.id.btn_voice:
                StatUtil.reportTag(STAT_TAG.weather_voice_play);
                toggleVoice();
                break;

            case R.id.btn_weather_share:
                if (MainFragment.instance != null) {
                    MainFragment.instance.shareWeather();
                }
                break;
            // 点击折叠
            case R.id.weather_24_layout_switch:
            case R.id.weather_24_arrow:
                try {
                    // The container's visibility is the toggle state. Expanding also scrolls to
                    // the detail part like a top-block tap, and syncHour24Fragments applies the
                    // instant version to every other page.
                    if (hour24Container.getVisibility() == View.GONE) {
                        expandHour24(hour24Frame);

                        hideSunTimeText();
                        syncHour24Fragments(true);

                        if (System.currentTimeMillis() - lastTouchTime > 100 && weatherListView.getChildAt(0).getTop() == 0) {
                            if (refreshing) {
                                scrollListBy((listHeight + topOffset + weatherListView.getHeaderHeight()));
                            } else {
                                scrollListBy((listHeight + topOffset));
                            }
                        }
                    } else {
                        collapseHour24(hour24Frame);

                        showSunTimeText();
                        syncHour24Fragments(false);
                    }


                } catch (Exception e) {
                    MojiLog.debug(this, e);
                }
                break;
            case R.id.cityview_pm:
                StatUtil.reportTag(STAT_TAG.weather_aqi);
                Intent pm = new Intent(getActivity(), AqiDetailActivity.class);
                pm.putExtra("CityID=", WeatherData.getCurrentCityID());
                getActivity().startActivity(pm);
                break;
            case R.id.cityview_alert:
                StatUtil.reportTag(STAT_TAG.weather_disaster);
                Intent alert = new Intent(getActivity(), WeatherAlertActivity.class);
                getActivity().startActivity(alert);
                break;
            default:
                break;
        }
    }


    // Skips null pager entries and this page, which it recognises by its hour24Frame instance.
    // Every other entry is cast to WeatherFragment and gets the instant show or hide together with
    // the matching sun-time animation.
    private void syncHour24Fragments(boolean showHour24) {
        for (int i = 0; i < MainFragment.instance.pagerAdapter.getCount(); i++) {
            if (MainFragment.instance.pagerAdapter.getItem(i) == null) {
                continue;
            }
            if (hour24Frame == ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hour24Frame) {
                continue;
            }
            if (showHour24) {
                ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showHour24();
                ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideSunTimeText();
            } else {
                ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideHour24();
                ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showSunTimeText();
            }
        }
    }

    // Static and shared by all pages; ScrollListener resets it to 0 before each position-1 snap.
    public static int sScrollOffset = 0;

    private static int sDefaultOffset = 60 - 15;

    // Dismissed by ScrollListener whenever scrolling goes idle, if it is showing.
    private PopupWindow popupWindow;

    // Public so sibling pages can check it while copying scroll positions. It is set by
    // refreshIfNeeded or a pull start and cleared by onRefreshFinished, or by message 100 when
    // there is no network. Every snap reads it to include the open header's height.
    public boolean refreshing;

    // One instance per page, public so that ScrollListener can tell its own listener apart from
    // sibling pages' listeners.
    public ScrollListener scrollListener = new ScrollListener();

    // Keys are two-digit strings, so lookups must use the zero-padded form, such as "07" rather
    // than "7".
    private void initExpressionIcons() {

        expressionIcons.put("01", R.drawable.expression_01);
        expressionIcons.put("02", R.drawable.expression_02);
        expressionIcons.put("03", R.drawable.expression_03);
        expressionIcons.put("04", R.drawable.expression_04);
        expressionIcons.put("05", R.drawable.expression_05);
        expressionIcons.put("06", R.drawable.expression_06);
        expressionIcons.put("07", R.drawable.expression_07);
        expressionIcons.put("08", R.drawable.expression_08);
        expressionIcons.put("09", R.drawable.expression_09);
        expressionIcons.put("10", R.drawable.expression_10);
        expressionIcons.put("11", R.drawable.expression_11);
        expressionIcons.put("12", R.drawable.expression_12);
        expressionIcons.put("13", R.drawable.expression_13);
        expressionIcons.put("14", R.drawable.expression_14);
        expressionIcons.put("15", R.drawable.expression_15);
        expressionIcons.put("16", R.drawable.expression_16);
        expressionIcons.put("17", R.drawable.expression_17);
        expressionIcons.put("18", R.drawable.expression_18);
        expressionIcons.put("19", R.drawable.expression_19);
        expressionIcons.put("20", R.drawable.expression_20);
        expressionIcons.put("21", R.drawable.expression_21);
        expressionIcons.put("22", R.drawable.expression_22);
        expressionIcons.put("23", R.drawable.expression_23);
        expressionIcons.put("24", R.drawable.expression_24);
        expressionIcons.put("25", R.drawable.expression_25);
        expressionIcons.put("26", R.drawable.expression_26);
        expressionIcons.put("27", R.drawable.expression_27);
        expressionIcons.put("28", R.drawable.expression_28);
        expressionIcons.put("29", R.drawable.expression_29);
        expressionIcons.put("30", R.drawable.expression_30);
        expressionIcons.put("31", R.drawable.expression_31);
        expressionIcons.put("32", R.drawable.expression_32);
        expressionIcons.put("33", R.drawable.expression_33);
        expressionIcons.put("34", R.drawable.expression_34);
        expressionIcons.put("35", R.drawable.expression_35);
        expressionIcons.put("36", R.drawable.expression_36);
        expressionIcons.put("37", R.drawable.expression_37);
    }

    public enum AvatarState {
        normal,
        defaultState
    }

}
