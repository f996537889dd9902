/*
 * Runs the app's main weather screen: a tab host with a single hidden "tab_weather" tab holding
 * MainFragment, with the animated scene background, a blur layer and tip overlays around it.
 * onCreate starts the EventBus registration and a 500 ms timer that marks the animation ready.
 * Startup work runs once per activity instance from the first onStart: daily statistics, the open
 * streak, the version check, the server fetches and the SD-card notice. onResume and onStop track
 * foreground changes, the current city and the widget refresh through state kept in Gl. A second
 * back press within 1.5 s exits and records run statistics, which may bring up the widget
 * recommendation. Two background tasks store popup settings and message counts into Gl.
 */
package com.dradenix.moweather.activity.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.liveview.SnsMgr;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.animation.SceneSurfaceView;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.CloseEvent;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.liveview.UserInfo;
import com.dradenix.moweather.data.weather.VersionData;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.BadgeUtil;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.SmartBarUtils;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;
import com.dradenix.moweather.view.BadgeView;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.MojiFragmentTabHost;
import com.dradenix.moweather.widget.WidgetManager;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页MainActivity
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set back to true in onDestroy; nothing in this class sets it false.
     */
    public static boolean sAppReady = true;
    /**
     * One-shot request read by onResume, which switches to the rain/snow scene and clears the flag
     * so it fires once.
     */
    public static boolean sShowSplashOnResume = false;

    public SceneSurfaceView sceneSurfaceView;
    public ImageView blurBkgView;

    public MainFragment mainFragment;

    private CDialogManager dialogManager;
    /**
     * Last created MainActivity, set in initAttributes; onDestroy clears it only when it still
     * points at the activity being destroyed.
     */
    public static MainActivity instance;

    /**
     * The other version's city pager and side menu, which its VerticalSlidingView adjusts on a
     * touch. This version keeps its pages in MainFragment and has no side menu: both stay null,
     * and that view leaves them alone.
     */
    public android.support.v4.view.ViewPager mViewPager;
    public SlidingMenu mSlidingMenu;

    /**
     * Scroll switches a sliding menu would expose; no implementation is assigned in this class.
     */
    public interface SlidingMenu {
        void setCanScrollLeft(boolean canScroll);

        void setCanScrollRight(boolean canScroll);
    }

    /**
     * What the older screens (settings, login, personal page) read of the main screen: the
     * weather pages' adapter (MainFragment's), and the sliding menu's face, personal page and
     * "not shown" flag, which this screen has none of.
     */
    public MainPagerAdapter mTabsAdapter;
    public com.dradenix.moweather.view.liveview.RemoteImageView mFace;
    public boolean mHasNotShowSecondMenu;
    public com.dradenix.moweather.PersonalPageFragment mPersonalPageFragment;

    public void setmPersonalPageFragment(com.dradenix.moweather.PersonalPageFragment fragment) {
        mPersonalPageFragment = fragment;
    }

    /** The older city list's "show the chosen city": the pager turns to the current city. */
    public void toggle() {
        if (mainFragment != null && mainFragment.mainPager != null) {
            mainFragment.mainPager.setCurrentItem(Gl.getCurrentCityIndex());
        }
    }

    /** Rebuilds the weather pages after the older city list changed the cities. */
    public void reCreateAdapter() {
        if (mainFragment != null && mainFragment.pagerAdapter != null) {
            mainFragment.clearPages();
            mainFragment.refreshCurrentCity(Gl.getCurrentCityIndex());
        }
    }

    /**
     * Badge on the skin entry, updated by updateGuideBadge; not assigned in this class, so updates
     * are skipped until something else sets it.
     */
    public ImageView skinBadgeView;
    public RelativeLayout overflowHelp1;
    public RelativeLayout overflowHelp2;
    public RelativeLayout overflowHelp3;
    /**
     * Public flag with no reader in this class.
     */
    public boolean showOverflowHelp = false;

    /**
     * Time of the previous unconsumed back press; starting at 0 makes the first press always show
     * the "press again" toast.
     */
    private long lastBackPressTime = 0L;
    /**
     * Per-instance guard so onFirstStart runs on the first onStart only, not when the activity
     * returns from the background.
     */
    private boolean initialized;
    public MojiFragmentTabHost tabHost;
    private LayoutInflater inflater;
    private View weatherTabView; // 天气按钮
    private BadgeView badgeView;

    /**
     * Read in onCreate; recordRunStats resets the run count when it is true.
     */
    private boolean isVersionUpdate; // 应用版本是否更新
    /**
     * Set in onCreate; recordRunStats subtracts it to get how long this screen ran.
     */
    private long startTime; // 本次运行开始时间
    /**
     * Cleared in onStop when no process of the app is foreground or visible; the next onResume
     * then reinitialises paints and re-requests the feedback badge.
     */
    private boolean hasEnteredForeground;

    /**
     * Main-thread handler whose only message, what 11, marks the scene animation ready; it is
     * posted by resetSplashTimer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    Gl.setAnimationReady(true);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MojiLog.debug(TAG, "onCreate");
        // Start time and the version-update flag are taken before super.onCreate, so they are set
        // before any base-class setup runs.
        startTime = System.currentTimeMillis();
        isVersionUpdate = Gl.isVersionUpdated();
        super.onCreate(savedInstanceState);
        initBkg();
        // Registration pairs with the unregister in onDestroy; the two onEventMainThread methods
        // are delivered on the UI thread.
        EventBus.getDefault().register(this);
        // Holds the animation back for 500 ms from creation.
        resetSplashTimer();

        // for AppsFlyer initialize
        AppsFlyerLib.a(getApplicationContext());
        AppsFlyerLib.d(this);

    }


    /**
     * Clears animation readiness and restarts the 500 ms wait. Removing any pending message 11
     * first means repeated calls push readiness back instead of letting an earlier timer end the
     * wait early.
     */
    public void resetSplashTimer() {
        Gl.setAnimationReady(false);
        handler.removeMessages(11);
        handler.sendMessageDelayed(handler.obtainMessage(11), 500L);
    }

    @Override
    protected void onPostInit() {

    }

    /**
     * Receives badge updates posted through EventBus and applies them to badgeView.
     */
    public void onEventMainThread(MessageEvent event){
        BadgeUtil.updateBadgeView(badgeView, event);
    }
    /**
     * Rebuilds the screen from scratch: this instance finishes and a fresh MainActivity is
     * started. The new one may run initAttributes and take over instance before this one's
     * onDestroy, which is why onDestroy checks instance == this.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initAttributes() {
        // Pans the window to keep a focused field visible and keeps the soft keyboard hidden on
        // entry.
        setContentView(R.layout.activity_main);

        //设置软键盘的模式：窗口平移以显示输入框，进入时隐藏软键盘。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        SmartBarUtils.hideNavigationBar(getWindow().getDecorView());

        // Publishes this activity through the static field for code that has no reference to it.
        instance = this;
    }

    @Override
    protected void initViews() {
        // The tab host has to be set up first, because the weather fragment is looked up under the
        // same "tab_weather" tag the tab is added with.
        initTabHost();
        //获取MainFragment的实例
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("tab_weather");
        sceneSurfaceView = (SceneSurfaceView) findViewById(R.id.weather_bkg);
        blurBkgView = (ImageView) findViewById(R.id.weather_blur_bkg);
        overflowHelp1 = (RelativeLayout) findViewById(R.id.tv_overflow_help1);
        overflowHelp2 = (RelativeLayout) findViewById(R.id.tv_overflow_help2);
        overflowHelp3 = (RelativeLayout) findViewById(R.id.tv_overflow_help3);
    }

    @Override
    @SuppressLint("NewApi")
    protected void initListeners() {
        // The three tip overlays get their touch handlers only while the help is enabled. Each
        // handler consumes a touch only while its overlay is visible, so hidden overlays let
        // touches through.
        if (!Util.isOverflowHelpDisabled()) {
            // Tapping the first tip hides it and shows the second, chaining the two.
            overflowHelp1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    if (overflowHelp1.getVisibility() == View.VISIBLE) {
                        overflowHelp1.setVisibility(View.GONE);
                        overflowHelp2.setVisibility(View.VISIBLE);
                        return true;
                    }
                    return false;
                }
            });
            overflowHelp2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    if (overflowHelp2.getVisibility() == View.VISIBLE) {
                        overflowHelp2.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            });
            // The third tip is independent of the first two and simply hides itself.
            overflowHelp3.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (overflowHelp3.getVisibility() == View.VISIBLE) {
                        overflowHelp3.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void initData() {
        // Prepares the shared paints for curve drawing; onResume does it again after the app
        // returns to the foreground, and onDestroy releases them.
        CurveDrawer.initPaints();
    }

    /**
     * 第一次进入APP,做需要做的事
     */
    private void onFirstStart() {
        // Records the current city as the baseline for onStop's city-change check. The daily block
        // runs only on the first start of the day, and updateOpenStreak has to run before
        // setLastOpenDay overwrites the stored day it compares against. The version check, server
        // fetch, SD check and launch-intent handling run on every first start of an instance.
        Gl.lastCityId = WeatherData.getCurrentCityID();
        if (Util.isFirstRunToday()) {
            // 每日统计壁纸使用情况
            statWallpaperUsage();

            // 更新打开APP连续天数。
            updateOpenStreak();

            Gl.syncWidgetCity();
            statWidgetUsage();
            // 记录当天程序已运行
            Gl.setLastOpenDay(MojiDateUtil.formatToday());
        }

        // 检查版本更新
        checkVersionUpdate();

        // 拉取服务器数据
        fetchServerData();

        // Installed on SD
        checkInstalledOnSd();
        // extras
        handleIntentExtras(getIntent());

    }

    /**
     * Passes the flag straight to the scene view; does nothing before the scene view is found.
     */
    public void changeCityBg(Boolean rainSnow) {
        if (sceneSurfaceView != null) {
            MojiLog.debug("chao", "MainActivity--changeCityBg");
            sceneSurfaceView.changeScene(rainSnow);
        }
    }

    public void resetCityBg() {
        if (sceneSurfaceView != null) {
            sceneSurfaceView.resumeScene();
        }
    }

    /**
     * Counts consecutive days the app was opened while the count is under 4. Example: the count is
     * 3 and the last open day equals yesterday's formatted date, so the count becomes 4 and the
     * skin dialog appears. Once the count reaches 4 it stops changing.
     */
    private void updateOpenStreak() {
        // 更新打开APP连续天数。
        if (Gl.getOpenAppDays() < 4) {
            // Yesterday's date in the same format as the stored last-open day.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            if (MojiDateUtil.formatDate(cal.getTime()).equals(Gl.getLastOpenDay())) {
                // 已添加小插件时不弹dialog
                if (!WidgetManager.hasWidget(this)) {
                    int openAppCount = Gl.getOpenAppDays() + 1;
                    Gl.setOpenAppDays(openAppCount);
                    if (openAppCount == 4) {
                        showSkinDialog();
                    }
                }
            } else {
                // Any gap of a day or more starts the count again at 0.
                Gl.setOpenAppDays(0);
            }
        }
    }

    /**
     * Returns whether MainFragment is available, looking it up by tag and caching it if the
     * earlier lookup in initViews returned null.
     */
    private boolean hasWeatherFragment() {
        if (mainFragment == null) {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("tab_weather");
            return mainFragment != null;
        }
        return true;
    }

    /**
     * A single weather tab hosts MainFragment. The whole tab host is then set to GONE, so the tab
     * bar never shows while the fragment still lives in R.id.realtabcontent.
     */
    private void initTabHost() {
        inflater = LayoutInflater.from(this);
        tabHost = (MojiFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        weatherTabView = createTabIndicator(0);
        TabHost.TabSpec ts_weather = tabHost.newTabSpec("tab_weather").setIndicator(weatherTabView);
        tabHost.addTab(ts_weather, MainFragment.class, null);
        tabHost.getTabWidget().setBackgroundResource(R.color.main_tab_bg);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setVisibility(View.GONE);
    }

    /**
     * Returns a freshly inflated tab item view; index and the looked-up views do not affect the
     * result.
     */
    private View createTabIndicator(int index) {
        View view = inflater.inflate(R.layout.main_tab_item_view, null);
        TextView radioWeather = (TextView) view.findViewById(R.id.radio_weather);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.iv_tab);
        return view;
    }

    /**
     * Called from onCreate after super.onCreate, whose initViews has set sceneSurfaceView.
     */
    public void initBkg() {
        MojiLog.debug("chao", "initBkg");
        //只显示背景图片
        sceneSurfaceView.changeScene(false);
        // Fully transparent blur layer, so only the scene shows at first.
        if (blurBkgView != null && blurBkgView.getDrawable() != null) {
            blurBkgView.setAlpha(0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MojiLog.debug(TAG, "onActivityResult");
        MojiLog.debug(TAG, "requestCode = " + requestCode);
        MojiLog.debug(TAG, "resultCode = " + resultCode);
        // Request 101 switches to the rain/snow scene; 456 refreshes the login when the user is
        // still not logged in after returning.
        switch (requestCode) {
            case 101:
                MojiLog.debug(TAG, "CODE_REQUEST_PUSH_SPLASH ==" + requestCode);
                changeCityBg(true);
                break;
            case 456:
                if (!Util.isUserLoggedIn()) {
                    SnsMgr.getInstance().refreshLogin(this);
                }
                break;
        }

    }

    /**
     * Shows the update dialog only when update data is loaded, its code is above the fixed
     * threshold, and that code differs from the last one already notified.
     */
    private void checkVersionUpdate() {
        VersionData versiondata = WeatherData.versionData;
        // The "8001" channel skips the update prompt entirely.
        if ("8001".equals(Gl.getChannelId())) {
            return;
        }
        if (versiondata != null && versiondata.code > 81015002L) {
            if (Gl.getNotifiedVersionCode() != versiondata.code) {
                getDialogManager().showUpdateDialog(versiondata);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MojiLog.debug(TAG, "onAttachedToWindow");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        MojiLog.debug(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        MojiLog.debug(TAG, "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        MojiLog.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        MojiLog.debug(TAG, "onStop");
        super.onStop();
        // Refreshes widgets immediately when the city changed since the stored baseline (-1 means
        // no baseline) or when a refresh was flagged.
        if ((Gl.lastCityId != WeatherData.getCurrentCityID() && Gl.lastCityId != -1) || Gl.needUpdateWidget) {
            WidgetManager.startWidgetService((Context) MainActivity.this, (Intent) null, WidgetManager.WidgetServiceType.UPDATE_NOW);
        }
        // Same comparison, done after the refresh request; it syncs the widget city and moves the
        // baseline to the current city so the next stop does not trigger again.
        if (Gl.lastCityId != WeatherData.getCurrentCityID() && Gl.lastCityId != -1) {
            Gl.syncWidgetCity();
            Gl.lastCityId = WeatherData.getCurrentCityID();
        }

        // Only a real move to the background resets the flag; switching to another screen of the
        // app keeps the process visible and leaves it set.
        if (!isAppInForeground()) {
            hasEnteredForeground = false;
            MojiLog.debug(TAG, "MainActivity前台进入后台。。。。。");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MojiLog.debug(TAG, "onNewIntent");
        handleIntentExtras(intent);
    }

    /**
     * The instance check also decides whether CurveDrawer is released, so a MainActivity replaced
     * via CloseEvent leaves a newer instance's paints alone.
     */
    @Override
    protected void onDestroy() {
        MojiLog.debug(TAG, "onDestroy");
        // Resets static state on destroy; instance, if still this one, is cleared after
        // super.onDestroy so other code stops using a finished activity.
        sAppReady = true;
        super.onDestroy();
        if (instance == this) {
            CurveDrawer.release();
            instance = null;
        }
        // Statistics state is reset, the user log is trimmed and the EventBus registration from
        // onCreate is removed.
        StatUtil.init();
        UserLog.trimLogFile();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per return to the foreground, as defined by onStop's process check: paints are
        // reinitialised and the unread-feedback count is requested again.
        if (!hasEnteredForeground) {
            hasEnteredForeground = true;
            CurveDrawer.initPaints();
            requestFeedbackBadge();
            MojiLog.debug(TAG, "MainActivity后台进入前台。。。。。");
        }
        MojiLog.debug(TAG, "onResume");
        // Either restarts the 500 ms wait before animating or marks the animation ready at once.
        if (Util.needDelayAnimation()) {
            resetSplashTimer();
        } else {
            Gl.setAnimationReady(true);
        }
        // The scene is resumed first, so a pending rain/snow request then replaces it.
        resetCityBg();
        if (sShowSplashOnResume) {
            changeCityBg(true);
            sShowSplashOnResume = false;
        }
        // Lets MainFragment show its empty-city state when no city is set; skipped while the
        // fragment is not attached.
        if (hasWeatherFragment()) {
            mainFragment.showEmptyCityIfNone();
        }

        // Refreshes the skin badge from the message values stored in Gl.
        updateGuideBadge();
    }

    @Override
    protected void onStart() {
        MojiLog.debug(TAG, "onStart");
        super.onStart();

        // onStart runs each time the activity becomes visible; the flag limits first-start work to
        // once per instance.
        if (!initialized) {
            onFirstStart();
            initialized = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MojiLog.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MojiLog.debug(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        MojiLog.debug(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        MojiLog.debug(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up. Visible guide overlays are closed first, one per press,
        // before the exit logic runs; every back press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MojiLog.debug(TAG, "keycode back");

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            if ((decorView.findViewWithTag("guide1") != null) && decorView.findViewWithTag("guide1").getVisibility() == View.VISIBLE) {
                decorView.findViewWithTag("guide1").setVisibility(View.GONE);
                return true;
            } else if ((decorView.findViewWithTag("guide2") != null) && decorView.findViewWithTag("guide2").getVisibility() == View.VISIBLE) {
                decorView.findViewWithTag("guide2").setVisibility(View.GONE);
                return true;
            } else {

                // Double-press exit. Example: a press at 10000 ms stores lastBackPressTime; a
                // press at 11200 ms is 1200 ms later, under 1500, so the app exits. A press 2000
                // ms later only shows the toast and restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime < 1500L) {
                    // 累计次数
                    recordRunStats(Gl.getAppContext());
                    // Run statistics are recorded and updates stopped before finishing, because
                    // the optional process kill that follows ends everything at once.
                    WeatherUpdateService.stopUpdate();
                    finish();
                    if (Gl.shouldKillProcessOnExit()) {
                        reportCrashDeviceInfo();
                    }
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Cancels every notification id from 9100 through 9199.
                    for (int tempid = 9100; tempid < 9200; tempid++) {
                        nm.cancel(tempid);
                    }
                    return true;
                } else {
                    Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
                return true;

            }
        } else {

            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Only in badge mode 1: the badge is visible when there are new messages and the last read
     * time is before the newest message time. INVISIBLE keeps the badge's layout space.
     */
    private void updateGuideBadge() {
        if (Gl.getBadgeMode() == 1) {
            if (skinBadgeView != null) {
                if ((Gl.getNewMessageNum() > 0) && (Gl.getLastReadTime() < Gl.getLastMessageTime())) {
                    skinBadgeView.setVisibility(View.VISIBLE);
                } else {
                    skinBadgeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void fetchServerData() {
        // Starts the popup-config and message-count tasks when a fetch is due and records the
        // fetch time right away; MessageCountTask resets that time when its fetch fails.
        if (Util.needFetchAppMessage()) {
            // 拉取弹框数据
            new ShowConfigTask().execute();
            // 后台运营消息
            new MessageCountTask().execute();
            // 更新后台运营消息拉取时间
            Gl.setMessageFetchTime(MojiDateUtil.formatNowDateTime());
        }
    }

    /**
     * Dialog shown when the open streak reaches 4. It offers a button that just closes it and one
     * that opens the skin selector.
     */
    private void showSkinDialog() {
        final View dialog_obj = View.inflate(MainActivity.this, R.layout.layout_skin_dialog, null);
        final Dialog skinDialog = new Dialog(MainActivity.this, R.style.Daily_datail_windws);
        skinDialog.setContentView(dialog_obj);
        skinDialog.setCanceledOnTouchOutside(true);
        // Window sized to 91% of the screen width and 78% of its height.
        skinDialog.getWindow().setLayout((int) (UiUtil.getScreenWidth() * 0.91), (int) (UiUtil.getScreenHeight() * 0.78));

        // Example width is the dialog width less 22 dp, and the height keeps a 576:257 ratio.
        // Example: a 1080 px screen at density 3 gives (int)(982.8 - 66.0) = 916 px wide and
        // 916*257/576 = 408 px tall.
        int example_width = (int) ((UiUtil.getScreenWidth() * 0.91) - 22.0F * ResUtil.getDensity());
        ImageView example = (ImageView) dialog_obj.findViewById(R.id.iv_skin_example);
        ViewGroup.LayoutParams exampleParams = example.getLayoutParams();
        exampleParams.height = example_width * 257 / 576;
        exampleParams.width = example_width;
        example.setLayoutParams(exampleParams);

        skinDialog.show();
        Button noExchange = (Button) dialog_obj.findViewById(R.id.skin_layout_button1);
        Button exchange = (Button) dialog_obj.findViewById(R.id.skin_layout_button2);
        noExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (skinDialog.isShowing()) {
                    skinDialog.dismiss();
                }

            }
        });
        exchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SkinSelectorActivity.class);

                // Dismissed before starting the skin selector so the dialog does not remain
                // attached to this window.
                if (skinDialog.isShowing()) {
                    skinDialog.dismiss();
                }
                startActivity(intent);

            }
        });
    }

    /**
     * Handles both the launch intent (from onFirstStart) and later ones (from onNewIntent). It
     * returns early for a null intent, missing extras or a false "isNeedCheckNotify"; otherwise it
     * only reads and logs "Intent_From".
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null) {
            MojiLog.debug(TAG, "intent = " + intent);
            return;
        } else {
            final Bundle bundle = intent.getExtras();
            if (bundle == null) {
                MojiLog.debug(TAG, "bundle = " + bundle);
                return;
            } else {
                final boolean needCheckNotify = bundle.getBoolean("isNeedCheckNotify");
                if (!needCheckNotify) {
                    MojiLog.debug(TAG, "not need check notify to show");
                    return;
                } else {
                    final int from = bundle.getInt("Intent_From");
                    MojiLog.debug(TAG, "from = " + from);
                }

            }
        }
    }

    /**
     * Creates the dialog manager on first use and reuses it afterwards.
     */
    private CDialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new CDialogManager(this, null);
        }
        return dialogManager;
    }

    /**
     * Checks for installation on the SD card only after a city is set and unless the check is
     * marked as skipped.
     */
    private void checkInstalledOnSd() {
        if (WeatherData.isSetCity() && !Gl.isSdCheckSkipped()) {
            showInstalledToSdDialog(this);
        }
    }

    /**
     * Static so it can run from any context. The notice appears only while it is enabled and the
     * package's ApplicationInfo has the FLAG_EXTERNAL_STORAGE bit set.
     */
    public static void showInstalledToSdDialog(final Context context) {
        if (Gl.isShowSdNotice()) {
            final PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo;
                int flag = ai.flags;
                if ((flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setMessage(R.string.installed_to_sd_notification).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            final int apiLevel = android.os.Build.VERSION.SDK_INT;
                            // API 9 and later open the system app-details screen for this package
                            // URI. Older releases target the settings component directly, with an
                            // extra key that differs on API 8.
                            if (apiLevel >= 9) {
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                            } else {
                                final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra(appPkgName, context.getPackageName());
                            }
                            context.startActivity(intent);
                        }
                    }).setNegativeButton(R.string.do_not_show_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Do not show again" turns the notice off for good through Gl.
                            Gl.setShowSdNotice(false);
                        }
                    }).create().show();
                }
            } catch (Exception e) {
                // Lookup or dialog failures are only logged, so the notice is silently skipped.
                MojiLog.error(TAG, "", e);
            }
        }
    }


    /**
     * Logs a device summary and cancels notification ids 400 through 499. It then kills the app
     * process unless the model string contains one of the two listed model names.
     */
    private void reportCrashDeviceInfo() {
        try {
            String deviceInfo = "Product: " + Build.PRODUCT;
            deviceInfo += ", CPU_ABI: " + Build.CPU_ABI;
            deviceInfo += ", TAGS: " + Build.TAGS;
            deviceInfo += ", VERSION_CODES.BASE: " + 1;
            deviceInfo += ", MODEL: " + Build.MODEL;
            deviceInfo += ", SDK: " + Build.VERSION.SDK_INT;
            deviceInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
            deviceInfo += ", DEVICE: " + Build.DEVICE;
            deviceInfo += ", DISPLAY: " + Build.DISPLAY;
            deviceInfo += ", BRAND: " + Build.BRAND;
            deviceInfo += ", BOARD: " + Build.BOARD;
            deviceInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
            deviceInfo += ", ID: " + Build.ID;
            deviceInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
            deviceInfo += ", USER: " + Build.USER;
            MojiLog.debug(TAG, "=========================" + deviceInfo);


            NotificationManager nm = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            // Cancels ids 400 through 499 before the process may be killed.
            for (int tempid = 400; tempid < 500; tempid++)
                nm.cancel(tempid);
            String model = android.os.Build.MODEL;
            if (model.contains("MEIZU MX")) {
                // 魅族mx不做处理

            } else if (model.contains("GT-I9100")) {
                // 三星的手机去掉

            } else {
                //直接在进程内杀死
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            // Any failure is logged and the process is left running.
            MojiLog.warn(TAG, e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Reports whether a widget is placed and, if so, whether its skin is "ORG".
     */
    private void statWidgetUsage() {
        if (WidgetManager.hasWidget(Gl.getAppContext())) {
            StatUtil.reportTagWithValue(STAT_TAG.widget_plugin_use_scale, String.valueOf(true));
            if ("ORG".equals(Gl.getWidgetSkin())) {
                StatUtil.reportTagWithValue(STAT_TAG.widget_default_skin_use, String.valueOf(true));
            } else {
                StatUtil.reportTagWithValue(STAT_TAG.widget_default_skin_use, String.valueOf(false));
            }
        } else {
            StatUtil.reportTagWithValue(STAT_TAG.widget_plugin_use_scale, String.valueOf(false));

        }
    }

    /**
     * 统计壁纸使用情况，当检测到安装壁纸app时， 上传true，否则false
     */
    private void statWallpaperUsage() {
        // createPackageContext throws NameNotFoundException when the wallpaper package is not
        // installed, which reports false; a context that is returned reports true.
        try {
            Context weatherCtx = Gl.getAppContext().createPackageContext(
                    "com.dradenix.wallpaper", Context.CONTEXT_IGNORE_SECURITY);
            if (weatherCtx != null) {
                StatUtil.reportTagWithValue(STAT_TAG.wallpaper_use_scale, String.valueOf(true));
            } else {
                StatUtil.reportTagWithValue(STAT_TAG.wallpaper_use_scale, String.valueOf(false));
            }
        } catch (PackageManager.NameNotFoundException e) {
            StatUtil.reportTagWithValue(STAT_TAG.wallpaper_use_scale, String.valueOf(false));
        }
    }

    /**
     * True when a running process named exactly like this package has FOREGROUND or VISIBLE
     * importance. A null process list or any exception gives false.
     */
    public boolean isAppInForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (Util.isNotEmpty(appProcess.processName) && appProcess.processName.equals(packageName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取意见反馈未读信息条数
     */
    public void requestFeedbackBadge() {
        // The request body is {"position":"0"}; the put cannot realistically fail with a literal
        // key and value.
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("position", "0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The response is parsed as UserInfo. A non-empty feedback count other than "0" sets the
        // feedback badge to the fixed value -65535; an empty or "0" count clears it.
        MojiJsonHttpResponseHandler dataHandler = new MojiJsonHttpResponseHandler(this) {
            @Override
            protected void handleData(JSONObject response) throws Exception {
                // 获取个人主页数据
                UserInfo userinfo = JsonUtils.fromJson(response.toString(), UserInfo.class);
                if (userinfo != null) {
                    // 如果是0的话，说明将未读消息从着色中消除
                    if (!Util.isEmpty(userinfo.feedback_count)
                            && !userinfo.feedback_count.equals("0")) {
                        BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK, -65535);
                    } else {
                        // The badge is cleared only when it is non-zero, avoiding a redundant
                        // write.
                        if (Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK) != 0) {
                            BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK, 0);
                        }
                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        // Error toasts are turned off for this handler, so a failed request does not notify the
        // user.
        dataHandler.disableToast();
        LiveViewAsynClient.getProfileInfo(this, requestObj, dataHandler);

    }


    /**
     * 弹出推荐小插件Alert
     *
     * @param context
     */
    private void showWidgetRecommendAlert(Context context) {

        // FLAG_ACTIVITY_NEW_TASK is required because the caller can pass the application context,
        // which is not an activity. NO_USER_ACTION stops this launch from counting as the user
        // leaving the current screen.
        Intent intent = new Intent(context, WidgetRecommendAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    /**
     * 记录app统计次数
     */
    private void recordRunStats(Context context) {
        // Milliseconds this MainActivity has run since onCreate.
        final long runTime = System.currentTimeMillis() - startTime;
        MojiLog.info(TAG, "是否版本更新：" + isVersionUpdate);
        // After a version update the counter starts again from 0.
        if (isVersionUpdate) {
            Gl.setAppRunCount(0);
        }
        // A run longer than 44 s shows the recommendation directly while the counter is
        // non-negative. Otherwise the counter grows by at most one per calendar day.
        if (runTime > 44000L && Gl.getAppRunCount() >= 0) {
            // 运行时间足够长，直接进行提醒
            showWidgetRecommendAlert(context);
        } else {
            if (isNewDaySinceLastRun()) {
                if (Gl.getAppRunCount() >= 0) {
                    Gl.setAppRunCount(Gl.getAppRunCount() + 1);
                } else if (Gl.getAppRunCount() == -2) {
                    Gl.setAppRunCount(1);
                } else {
                    // 不记数且不提醒
                }
            }
        }
        // Example: a counter of 2, a 30 s run and a new day make it 3, so the alert shows when no
        // widget is placed.
        if (Gl.getAppRunCount() >= 3 && !WidgetManager.hasWidget(context)) {
            showWidgetRecommendAlert(context);
        }
        MojiLog.info(TAG, "MainActivity运行时间为：" + runTime / 1000 + " ;App计数次数为:" + Gl.getAppRunCount());
    }

    /**
     * 比较当前日期和上次运行日期是否不同，另存储新的运行日期
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isNewDaySinceLastRun() {
        // Compares month-day strings and stores today's value whenever it differs, so a second
        // call on the same day returns false.
        String lastRunDate = Gl.getLastRunDate();
        DateFormat df = new SimpleDateFormat("MMdd");
        String today = df.format(new Date());
        MojiLog.info(TAG, "上次运行日期：" + lastRunDate + " ;本次运行日期:" + today);
        // The first call ever only stores today and returns false.
        if (lastRunDate == null) {
            Gl.setLastRunDate(today);
        } else {
            // Both values parse as integers, for example "0307" becomes 307.
            int todayInt = Integer.valueOf(today);
            int lastRunDateInt = Integer.valueOf(lastRunDate);
            if (todayInt != lastRunDateInt) {
                Gl.setLastRunDate(today);
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the popup configuration off the UI thread. onPostExecute runs on the UI thread and
     * stores the values in Gl.
     */
    private class ShowConfigTask extends MojiAsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // An empty response or an exception leaves null, which onPostExecute treats as no
            // data.
            String result = null;
            try {
                String string = MjServerApiImpl.getInstance().getRandomVisit();
                if (!Util.isEmpty(string)) {
                    result = string;
                }
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!Util.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    // On success, "show" and "as" from the "data" object are stored as the popup
                    // flag and probability, together with today's date. A missing "data" object
                    // throws and takes the catch branch.
                    if (isSuccess(json)) {
                        JSONObject data = json.getJSONObject("data");
                        int isShow = data.optInt("show");
                        int showProbability = data.optInt("as");
                        Gl.setPopupShow(isShow);
                        Gl.setPopupProbability(showProbability);
                        Gl.setPopupConfigDate(MojiDateUtil.formatToday());
                    } else {
                        // A non-zero result code clears the config and resets the popup count.
                        // With no response at all, only the config is cleared.
                        Gl.clearPopupConfig();
                        Gl.resetPopupCount();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Gl.resetPopupCount();
                    Gl.clearPopupConfig();
                }

            } else {
                Gl.clearPopupConfig();
            }
        }

        /**
         * True only when "result" exists and its "code" reads as 0. optInt also returns 0 for a
         * missing code, and a missing "result" gives false.
         */
        private boolean isSuccess(JSONObject json) {
            boolean success = false;
            try {
                JSONObject result = json.getJSONObject("result");
                int code = result.optInt("code");
                if (code == 0) {
                    success = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }
    }

    /**
     * 获取后台运营消息
     *
     */
    private class MessageCountTask extends MojiAsyncTask<Void, Void, String> {

        /**
         * Same pattern as ShowConfigTask, but it fetches the count of admin messages.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                String string = MjServerApiImpl.getInstance().getAppMessage();
                if (!Util.isEmpty(string)) {
                    result = string;
                }
            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On success, the message count, the timestamp and a new fetch time are stored, then
            // the skin badge is refreshed from them.
            if (!Util.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (isSuccess(json)) {
                        JSONObject data = json.getJSONObject("data");
                        int msgCount = data.optInt("message");
                        long totalCount = data.optLong("timestamp");
                        Gl.setMessageCount(msgCount);
                        Gl.setMessageTimestamp(totalCount);
                        Gl.setMessageFetchTime(MojiDateUtil.formatNowDateTime());
                        updateGuideBadge();
                    } else {
                        // A failed result, a parse error or an empty response clears the stored
                        // count, the last message time and the fetch time alike.
                        Gl.resetNewMessageNum();
                        Gl.resetLastMessageTime();
                        Gl.resetMessageFetchTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Gl.resetNewMessageNum();
                    Gl.resetLastMessageTime();
                    Gl.resetMessageFetchTime();
                }
            } else {
                Gl.resetNewMessageNum();
                Gl.resetLastMessageTime();
                Gl.resetMessageFetchTime();
            }
        }

        /**
         * Same rule as ShowConfigTask.isSuccess: result.code must read as 0.
         */
        private boolean isSuccess(JSONObject json) {
            boolean success = false;
            try {
                JSONObject result = json.getJSONObject("result");
                int code = result.optInt("code");
                if (code == 0) {
                    success = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }
    }
}
