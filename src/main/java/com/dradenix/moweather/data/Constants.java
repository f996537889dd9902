/*
 * Collects app-wide static values: storage directory paths, index-aligned package and activity
 * name tables for clock and calendar apps, and a few mutable settings. Every path is built once,
 * when the class is first initialized.
 */
package com.dradenix.moweather.data;

import android.os.Environment;

import com.dradenix.moweather.Gl;

//一些全局的静态变量的定义
public final class Constants {
	/**
	 * This is read once at class load. The paths below are concatenated from it at that moment, so
	 * reassigning it later leaves them pointing at the old root.
	 */
	public static String sSdcardDir = Environment.getExternalStorageDirectory()
			.toString();
	public static String sMojiDir = sSdcardDir + "/moji/";
	public static String sImgCacheDir = sSdcardDir + "/moji/imgCache/";
	public static String sImgNotDeleteCacheDir = sSdcardDir
			+ "/moji/imgNotDeleteCache/";
	public static String sLifeImgCacheDir = sSdcardDir + "/moji/imgLifeCache/";
	public static String sUgcImgCacheDir = sSdcardDir + "/moji/ugcImgCache/";
	public static String sUgcDraftBox = sSdcardDir + "/moji/ugcDraftBox/";

	/**
	 * This is index-aligned with CLOCK_CLASSES and CLOCK_INFO. All three hold five entries, and
	 * entry i of each describes the same clock app, so add or remove entries in all three
	 * together.
	 */
	public static final String[] CLOCK_PACKAGES = new String[] {
			"com.htc.android.worldclock",
			"com.android.deskclock", "com.android.alarmclock",
			"com.google.android.deskclock", "com.motorola.blur.alarmclock",
	};

	public static final String[] CLOCK_CLASSES = new String[] {
			"com.htc.android.worldclock.WorldClockTabControl",
			"com.android.deskclock.AlarmClock",
			"com.android.alarmclock.AlarmClock",
			"com.google.android.deskclock.AlarmClock",
			"com.motorola.blur.alarmclock.AlarmClock",
	};

	public static final String[] CLOCK_INFO = new String[] {
			"HTC", "Nexus", "none", "none", "MB860" };

	/**
	 * Paired by index with CALENDAR_CLASSES, which also has three entries. The first two class
	 * names are identical while their packages differ.
	 */
	public static final String[] CALENDAR_PACKAGES = new String[] {
			"com.android.calendar", "com.google.android.calendar",
			"com.htc.calendar" };

	public static final String[] CALENDAR_CLASSES = new String[] {
			"com.android.calendar.LaunchActivity",
			"com.android.calendar.LaunchActivity",
			"com.htc.calendar.MonthActivity" };

	/** 相机在startActivityForResult中传递的参数 */
	public static int CAMERA_CODE = 0;

	/**
	 * 下载图片保存路径
	 */
	public final static String PATH_SD_DOWNLOAD_FILE = Environment
			.getExternalStorageDirectory() + "/moji/mojiDownload/";

	/**
	 * 推送天气背景开屏图片的本地地址
	 */
	public final static String PATH_PUSH_SPLASH = Gl.getContext()
			.getFilesDir() + "/PushSplashActivity/";

	/**
	 * 推送默认广告背景
	 */
	public final static String WEATHER_AD_BG = Gl.getContext()
			.getFilesDir() + "/WeatherBg/";

	/**
	 * 绑定应用使用的固定图片
	 */
	public final static String BIND_APP_PIC = Gl.getContext()
			.getFilesDir() + "/BindAppPic/";

	/**
	 * Like the other files-directory paths, this calls Gl.getContext() while the class
	 * initializes, so that context must already be available the first time any member of
	 * Constants is touched.
	 */
	public final static String BIND_APP_ICON = Gl.getContext()
			.getFilesDir() + "/BindAppIcon/";

	public static String COM = "YOUR_COM_KEY";

	/**
	 * 静态背景的存放路径
	 */
	public static final String WEATHER_STATIC_BG_SAVE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/moji/staticbg/";

	public static class TencentMircoBlogUtil {

	}

}
