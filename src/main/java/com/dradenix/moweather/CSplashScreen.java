/*
 * A splash activity that waits briefly, does startup work, and then forwards either to the
 * first-run city picker or to the main screen. initData posts message 1 to a handler, which calls
 * initApp. initApp sets up screen metrics, alarms, skin folders and notification flags, starts
 * background user registration, and installs the crash handler. It then calls jumpToNextPage,
 * which launches the next activity and finishes this one.
 */
package com.dradenix.moweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.main.AddCityFirstRunActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.CrashHandler;
import com.dradenix.moweather.util.SmartBarUtils;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.log.MojiLog;

import java.lang.reflect.Field;

/**
 * 启动界面CSplashScreen
 * 
 */
public class CSplashScreen extends BaseFragmentActivity {

	private String whereFrom;
	/**
	 * Created in a field initializer, this Handler binds to the looper of the thread that
	 * constructs the activity, so initApp later runs on that same thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initApp();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.info("SplashActivity", "onCreate");
	}

	@Override
	protected void initAttributes() {
		UiUtil.initScreenInfo((Context) this);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.layout_splash);
		SmartBarUtils.hideNavigationBar(getWindow().getDecorView());
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		// The where_for_cs extra is only compared with "notify"; a missing or empty value skips
		// the stat event.
		whereFrom = getIntent().getStringExtra("where_for_cs");
		if (!Util.isEmpty(whereFrom)) {
			if (whereFrom.equals("notify")) {
				StatUtil.onEvent(STAT_TAG.notification_resident_click);
			}
		}
		Message mag = new Message();
		mag.what = 1;
		// The 100 ms delay runs initApp only after initData has returned; the handler ignores any
		// message whose what is not 1.
		handler.sendMessageDelayed(mag, 100);
		STAT_TAG.checkIndexDuplicate();
	}

	private void jumpToNextPage() {
		try {
			// Reflection reads the platform's status_bar_height resource id and converts it to
			// pixels. If any step fails, the exception is only printed and the stored height is
			// left unchanged.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			Gl.setStatusBarHeight(getResources().getDimensionPixelSize(x));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = null;
		// A first run whose current city has ID 0 goes to AddCityFirstRunActivity with city index
		// 0 and isNoDisplayLocation set to true.
		if(Gl.isFirstRun() && WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_cityID ==0)
		{
			if("notify".equals(whereFrom) && AddCityFirstRunActivity.instance != null){// 通知栏点击进入且首次运行未结束则直接finish，不需要启动AddCityFrisrRunActivity
				finish();
				return;
			}
			intent = new Intent(this,AddCityFirstRunActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("cityindex", 0);
			bundle.putBoolean("isNoDisplayLocation", true);
			intent.putExtras(bundle);
			MojiLog.info(this, "Gl.getIsFirstRun()=" + Gl.isFirstRun());
		}
		else
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("Intent_From", 7);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);// 从淡入到暂停
		finish();
	}

	@Override
	protected void onDestroy() {
			super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initApp() {
		long starttime = System.currentTimeMillis();
		// 获取屏幕宽高等信息
		if(UiUtil.getScreenWidth() == 0)
		{
			// initAttributes normally fills in the screen info already; this repeats it only when
			// the stored width is still 0.
			UiUtil.initScreenInfo((Context) this);
		}
		if (Gl.isFirstRun() && Util.shouldRecordSplashTime(this)) {
			Gl.setLastSplashTime(System.currentTimeMillis());
		}

		Gl.setCityIndex(Gl.getCurrentCityIndex());

		// 初始化闹钟
		try {
			if (!Gl.isAlarmsInitialized()) {
				// 清除之前注册过的闹钟
				AlarmsData.clearAlarms(CSplashScreen.this);
				// The flag is set after clearing and before registering, and exceptions are
				// swallowed, so if registration throws it is not retried on later launches.
				Gl.setAlarmsInitialized(true);
				// 注册天气通知提醒闹钟
				AlarmsData.registerAlarms(CSplashScreen.this);
				// 注册额外的闹钟
				AlarmsData.registerAlarmsExtra(CSplashScreen.this);
			}
		} catch (Exception e) {
		}
		
		// 初始化SD卡皮肤文件夹
		SkinUtil.createDirs();

		// 处理通知标志
		clearNotifyFlags();

		// 注册用户，每次安装一次；失败时不保存，下次启动再试
		if (Util.isEmpty(Gl.getUserId())) {
			new Thread() {
				@Override
				public void run() {
					try {
						// This network call runs on a plain background thread, and a non-empty id
						// is trimmed before it is stored.
						String userId = MjServerApiImpl.getInstance().doRegister(UrlUtil.buildUrl(
								"/register?Identifier=" + Util.getIdentifier(Gl.getAppContext())));
						if (!Util.isEmpty(userId)) {
							Gl.setUserId(userId.trim());
						}
					} catch (Exception e) {
						MojiLog.warn("SplashActivity", "not registered", e);
					}
				}
			}.start();
		}

		// 初始化崩溃日志收集器
		if (!MojiLog.isDebug()) {
			// Only when MojiLog.isDebug is false does CrashHandler become the default handler for
			// uncaught exceptions on all threads.
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		MojiLog.info("SplashActivity", "splash init time ="
				+ (System.currentTimeMillis() - starttime));
		jumpToNextPage();
	}

	// 处理通知标志，重置通知标志
	private void clearNotifyFlags() {
		// 如果有通知标志
		if (Gl.isNotifyFlagSet()) {
			// The notify flag is always cleared. The need-refresh flag is turned off only when
			// Util.shouldSkipRefresh returns true; otherwise it keeps its value.
			if (Util.shouldSkipRefresh()) {
				Gl.setNeedRefresh(false);
			}
			Gl.setNotifyFlag(false);
		}
	}
}
