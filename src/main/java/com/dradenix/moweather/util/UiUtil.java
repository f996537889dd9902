/*
 * Collects screen, weather-icon and small text helpers for the UI. Screen metrics live in static
 * fields: displayMetrics is filled lazily from the application context by the getters or set by
 * initScreenInfo, which also starts the status-bar measurement that later fills statusBarHeight.
 * The resolution getters snap the real portrait size to the nearest entry of a fixed list through
 * filterResolutionsByWidth and closestDimension. Weather codes come in day and night pairs; the
 * icon and background lookups pick a drawable or index from a code plus a day flag, which
 * isDaytime and its variants compute from sunrise, sunset and a time zone.
 */
package com.dradenix.moweather.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class UiUtil {
	/**
	 * Known portrait sizes as "shortxlong" strings, in the order the static block adds them; that
	 * order decides ties in closestDimension.
	 */
	private static ArrayList<String> resolutions = new ArrayList<String>();

	/**
	 * 屏幕信息
	 */
	private static DisplayMetrics displayMetrics;
	private static Rect visibleFrame;

	/**
	 * Stays 0 until the runnable posted by measureStatusBarHeight has run.
	 */
	private static int statusBarHeight = 0;
	static {
		// 添加屏幕尺寸，如有新增加，可直接加入
		String[] sizes = { "240x320", "240x400", "320x480","480x800", "480x854", "540x960", "640x960","600x1024", "720x1280", "720x1184","800x1280" };
		for (int i = 0; i < sizes.length; i++) {
			resolutions.add(sizes[i]);
		}
	}

	/**
	 * Returns the portrait long side snapped to the list: an exact pair returns the real long
	 * side; otherwise the closest long side among entries sharing the short side; otherwise the
	 * short side is first snapped to the nearest listed short side. E.g. 1080x1920: no entry
	 * starts with 1080, the nearest short side is 800, and its only entry gives 1280.
	 */
	public static int getResolutionWidth() {
		if (null == displayMetrics) {
			displayMetrics = (Gl.getContext().getResources().getDisplayMetrics());
		}
		// 获取竖屏条件下的分辨率
		int width = displayMetrics.heightPixels;
		int height = displayMetrics.widthPixels;
		// Swaps so height holds the short side and width the long side in either orientation; from
		// here the names mean portrait sides, not the metric fields they were read from.
		if (height > width) {
			int i = height;
			height = width;
			width = i;
		}
		String str = height + "x" + width;// 竖屏下的宽和高
		if (!resolutions.contains(str)) {
			ArrayList<String> deResolutions = filterResolutionsByWidth(height);
			if (!deResolutions.isEmpty()) {
				// E.g. a 720x1196 screen matches 720x1280 and 720x1184 and gets 1184, which is 12
				// away against 84.
				width = closestDimension(deResolutions, width, true);
				// 与竖屏x大小相同高度不相同方式没有匹配到
			} else {

				height = closestDimension(resolutions, height, false);
				deResolutions = filterResolutionsByWidth(height);
				width = closestDimension(deResolutions, width, true);
			}
		}
		return width;
	}

	/**
	 * Returns the portrait short side, snapped to the nearest listed short side only when no entry
	 * starts with it; e.g. 1080 becomes 800, while 720 stays 720 even if its long side is
	 * unlisted.
	 */
	public static int getResolutionHeight() {
		if (null == displayMetrics) {
			displayMetrics = (Gl.getContext().getResources().getDisplayMetrics());
		}
		// 获取竖屏条件下的分辨率
		int width = displayMetrics.heightPixels;
		int height = displayMetrics.widthPixels;
		if (height > width) {
			int i = height;
			height = width;
			width = i;
		}
		String str = height + "x" + width;// 竖屏下的宽和高
		MojiLog.debug("UiUtil", str + "density：" + displayMetrics.density + "xDPI:" + displayMetrics.xdpi);
		if (!UiUtil.resolutions.contains(str)) {
			ArrayList<String> deResolutions = filterResolutionsByWidth(height);
			// 与竖屏x大小相同的分辨率没有匹配到
			if (deResolutions.isEmpty()) {
				height = UiUtil.closestDimension(UiUtil.resolutions, height, false);
			}
		}
		return height;
	}

	/**
	 * 描述：通过分辨率中的x过滤出符合的分辨率
	 */
	private static ArrayList<String> filterResolutionsByWidth(int width) {
		ArrayList<String> deResolutions = new ArrayList<String>();
		for (int i = 0; i < resolutions.size(); i++) {
			String s = resolutions.get(i);
			if ((width + "").equalsIgnoreCase(s.split("x")[0])) {
				deResolutions.add(s);
			}
		}
		return deResolutions;
	}

	/**
	 * 描述：在分辨率列表中寻找最接近的x或y
	 */
	private static int closestDimension(ArrayList<String> deResolutions, int width, boolean isWidth) {
		ArrayList<Integer> heights = new ArrayList<Integer>();
		int closedHeight = width;
		try {
			for (int i = 0; i < deResolutions.size(); i++) {
				if (isWidth) {
					int y = Integer.parseInt(deResolutions.get(i).split("x")[1]);
					heights.add(y);
				} else {
					int x = Integer.parseInt(deResolutions.get(i).split("x")[0]);
					heights.add(x);
				}
			}
			int[] heightArray = new int[heights.size()];

			ArrayList<Integer> disList = new ArrayList<Integer>();
			for (int j = 0; j < heights.size(); j++) {
				heightArray[j] = Math.abs(heights.get(j) - width);
				disList.add(heightArray[j]);
			}
			// 从小到大排序
			Arrays.sort(heightArray);
			closedHeight = heights.get(disList.indexOf(heightArray[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return closedHeight;
	}

	/**
	 * Unlike the resolution getters, these return raw pixels from the cached metrics, with no swap
	 * to portrait and no snapping.
	 */
	public static int getScreenHeight() {
		if (null == displayMetrics) {
			displayMetrics = (Gl.getContext().getResources().getDisplayMetrics());
		}
		return displayMetrics.heightPixels;
	}

	public static int getScreenWidth() {
		if (null == displayMetrics) {
			displayMetrics = (Gl.getContext().getResources().getDisplayMetrics());
		}
		return displayMetrics.widthPixels;
	}

	public static float getDensity() {
		if (null == displayMetrics) {
			displayMetrics = (Gl.getContext().getResources().getDisplayMetrics());
		}
		return displayMetrics.density;
	}

	/**
	 * 初始化屏幕信息: caches the display metrics and measures the status bar; context must be an
	 * Activity.
	 */
	public static void initScreenInfo(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
		measureStatusBarHeight(context);
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	/**
	 * Applies alpha (0 to 255) to the background, if any, and to every state of the text color
	 * list.
	 */
	public static void setTextAlpha(TextView v, int alpha) {
		if (v.getBackground() != null)
			v.getBackground().setAlpha(alpha);
		
		v.setTextColor(v.getTextColors().withAlpha(alpha));
	}

	/**
	 * 描述：测量屏幕的状态栏高度
	 * 
	 */
	public static void measureStatusBarHeight(final Context context) {
		View view = ((Activity) context).getWindow().getDecorView();
		view.post(new Runnable() {
			@Override
			public void run() {
				if (null == visibleFrame) {
					visibleFrame = new Rect();
				}
				((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
				MojiLog.info("UiUtil", "Window status bar height = " + visibleFrame.top);
				statusBarHeight = visibleFrame.top;
			}
		});
	}

	/**
	 * Compares now with the sunset instant; Calendar ordering is by instant, so the time zone set
	 * here does not change the result. Null input, or any exception such as missing main info,
	 * gives false.
	 */
	public static boolean isAfterSunset(CityWeatherInfo cityWeatherInfo) {
		boolean ret = false;
		if (cityWeatherInfo == null) {
			return ret;
		}
		try {
			TimeZone timeZone = TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone);
			Calendar current = Calendar.getInstance();
			current.setTimeZone(timeZone);
			Calendar sunset = Calendar.getInstance();
			sunset.setTimeZone(timeZone);
			sunset.setTimeInMillis(cityWeatherInfo.mWeatherMainInfo.mSunSet);
			ret = current.after(sunset);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * True only strictly between sunrise and sunset, given in epoch milliseconds; any exception is
	 * logged and the default true is returned.
	 */
	public static boolean isDaytime(long sunRise, long sunSet, String timeZoneString) {
		boolean ret = true;
		try {
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
			Calendar current = Calendar.getInstance();
			// 设置时区
			current.setTimeZone(timeZone);

			Calendar sunrise = Calendar.getInstance();
			sunrise.setTimeZone(timeZone);
			sunrise.setTimeInMillis(sunRise);

			Calendar sunset = Calendar.getInstance();
			sunset.setTimeZone(timeZone);
			sunset.setTimeInMillis(sunSet);
			
			ret = current.after(sunrise) && current.before(sunset);
		} catch (Exception e) {
			MojiLog.info("UiUtil", "在isDay方法中捕捉到异常", e);
		}
		return ret;
	}
	
	/**
	 * Throws if cityWeatherInfo or its main info is null, since nothing is caught here.
	 */
	public static boolean isDaytime(CityWeatherInfo cityWeatherInfo) {
		return isDaytime(cityWeatherInfo.mWeatherMainInfo.mSunRise, cityWeatherInfo.mWeatherMainInfo.mSunSet, cityWeatherInfo.mWeatherMainInfo.mTimezone);
	}
	
	/**
	 * Uses that day's own sunrise and sunset with the city's time zone; an index outside the list
	 * throws.
	 */
	public static boolean isDaytimeOnDay(CityWeatherInfo cityWeatherInfo, int index){
		WeatherDayDetailInfo dayInfo = cityWeatherInfo.mWeatherDayDetailInfoList.get(index);
		return isDaytime(dayInfo.mSunRise, dayInfo.mSunSet, cityWeatherInfo.mWeatherMainInfo.mTimezone);
	}

	/**
	 * 天气代码对应的图标，成对的代码按 isDay 选白天或夜间图标
	 */
	public static int getOrg3WeatherIcon(int code, boolean isDay) {
		int wwid = R.drawable.org3_ww10;
		switch (code) {
			case 0:
			case 30:
				wwid = isDay ? R.drawable.org3_ww0 : R.drawable.org3_ww30;
				break;
			case 1:
			case 31:
				wwid = isDay ? R.drawable.org3_ww1 : R.drawable.org3_ww31;
				break;
			case 2:
				wwid = R.drawable.org3_ww2;
				break;
			case 3:
			case 33:
				wwid = isDay ? R.drawable.org3_ww3 : R.drawable.org3_ww33;
				break;
			case 4:
				wwid = R.drawable.org3_ww4;
				break;
			case 5:
				wwid = R.drawable.org3_ww5;
				break;
			case 6:
				wwid = R.drawable.org3_ww6;
				break;
			case 7:
				wwid = R.drawable.org3_ww7;
				break;
			case 8:
				wwid = R.drawable.org3_ww8;
				break;
			case 9:
				wwid = R.drawable.org3_ww9;
				break;
			case 10:
			case 11:
				wwid = R.drawable.org3_ww10;
				break;
			case 13:
			case 34:
				wwid = isDay ? R.drawable.org3_ww13 : R.drawable.org3_ww34;
				break;
			case 14:
				wwid = R.drawable.org3_ww14;
				break;
			case 15:
				wwid = R.drawable.org3_ww15;
				break;
			case 16:
				wwid = R.drawable.org3_ww16;
				break;
			case 17:
				wwid = R.drawable.org3_ww17;
				break;
			case 18:
			case 32:
				wwid = isDay ? R.drawable.org3_ww18 : R.drawable.org3_ww32;
				break;
			case 19:
				wwid = R.drawable.org3_ww19;
				break;
			case 20:
			case 36:
				wwid = isDay ? R.drawable.org3_ww20 : R.drawable.org3_ww36;
				break;
			case 29:
				wwid = R.drawable.org3_ww29;
				break;
			case 35:
				wwid = R.drawable.org3_ww35;
				break;
			case 45:
			case 46:
				wwid = R.drawable.org3_ww45;
				break;

			default:
				wwid = R.drawable.org3_wna;
				break;
		}
		return wwid;
	}

	/**
	 * Same pairing as getOrg3WeatherIcon, but with a case for 21 and na as the fallback.
	 */
	public static int getWeatherIcon(int code, boolean isDay) {
		int wwid = R.drawable.w10;
		switch (code) {
		case 0:
		case 30:
			wwid = isDay ? R.drawable.w0 : R.drawable.w30;
			break;
		case 1:
		case 31:
			wwid = isDay ? R.drawable.w1 : R.drawable.w31;
			break;
		case 2:
			wwid = R.drawable.w2;
			break;
		case 3:
		case 33:
			wwid = isDay ? R.drawable.w3 : R.drawable.w33;
			break;
		case 4:
			wwid = R.drawable.w4;
			break;
		case 5:
			wwid = R.drawable.w5;
			break;
		case 6:
			wwid = R.drawable.w6;
			break;
		case 7:
			wwid = R.drawable.w7;
			break;
		case 8:
			wwid = R.drawable.w8;
			break;
		case 9:
			wwid = R.drawable.w9;
			break;
		case 10:
		case 11:
			wwid = R.drawable.w10;
			break;
		case 13:
		case 34:
			wwid = isDay ? R.drawable.w13 : R.drawable.w34;
			break;
		case 14:
			wwid = R.drawable.w14;
			break;
		case 15:
			wwid = R.drawable.w15;
			break;
		case 16:
			wwid = R.drawable.w16;
			break;
		case 17:
			wwid = R.drawable.w17;
			break;
		case 18:
		case 32:
			wwid = isDay ? R.drawable.w18 : R.drawable.w32;
			break;
		case 19:
			wwid = R.drawable.w19;
			break;
		case 20:
		case 36:
			wwid = isDay ? R.drawable.w20 : R.drawable.w36;
			break;
		case 21:
			wwid = R.drawable.w21;
			break;
		case 29:
			wwid = R.drawable.w29;
			break;
		case 35:
			wwid = R.drawable.w35;
			break;
		case 45:
		case 46:
			wwid = R.drawable.w45;
			break;

		default:
			wwid = R.drawable.na;
			break;
		}
		return wwid;
	}

	/**
	 * Ignores day or night: each code maps to its own drawable, so 30 always gives w30; unknown
	 * codes give na.
	 */
	public static int getWeatherIconByCode(int code) {
		int wwid = R.drawable.w10;
		switch (code) {
		case 0:
			wwid = R.drawable.w0;
			break;
		case 1:
			wwid = R.drawable.w1;
			break;
		case 2:
			wwid = R.drawable.w2;
			break;
		case 3:
			wwid = R.drawable.w3;
			break;
		case 4:
			wwid = R.drawable.w4;
			break;
		case 5:
			wwid = R.drawable.w5;
			break;
		case 6:
			wwid = R.drawable.w6;
			break;
		case 7:
			wwid = R.drawable.w7;
			break;
		case 8:
			wwid = R.drawable.w8;
			break;
		case 9:
			wwid = R.drawable.w9;
			break;
		case 10:
		case 11:
			wwid = R.drawable.w10;
			break;
		case 13:
			wwid = R.drawable.w13;
			break;
		case 14:
			wwid = R.drawable.w14;
			break;
		case 15:
			wwid = R.drawable.w15;
			break;
		case 16:
			wwid = R.drawable.w16;
			break;
		case 17:
			wwid = R.drawable.w17;
			break;
		case 18:
			wwid = R.drawable.w18;
			break;
		case 19:
			wwid = R.drawable.w19;
			break;
		case 20:
			wwid = R.drawable.w20;
			break;
		case 21:
			wwid = R.drawable.w21;
			break;
		case 29:
			wwid = R.drawable.w29;
			break;
		case 30:
			wwid = R.drawable.w30;
			break;
		case 31:
			wwid = R.drawable.w31;
			break;
		case 32:
			wwid = R.drawable.w32;
			break;
		case 33:
			wwid = R.drawable.w33;
			break;
		case 34:
			wwid = R.drawable.w34;
			break;
		case 35:
			wwid = R.drawable.w35;
			break;
		case 36:
			wwid = R.drawable.w36;
			break;
		case 45:
		case 46:
			wwid = R.drawable.w45;
			break;
		default:
			wwid = R.drawable.na;
			break;
		}
		return wwid;
	}

	/**
	 * Same pairing and cases as getOrg3WeatherIcon over the ww set, with wna as the fallback.
	 */
	public static int getWwWeatherIcon(int code, boolean isDay) {
		int wwid = R.drawable.ww10;
		switch (code) {
		case 0:
		case 30:
			wwid = isDay ? R.drawable.ww0 : R.drawable.ww30;
			break;
		case 1:
		case 31:
			wwid = isDay ? R.drawable.ww1 : R.drawable.ww31;
			break;
		case 2:
			wwid = R.drawable.ww2;
			break;
		case 3:
		case 33:
			wwid = isDay ? R.drawable.ww3 : R.drawable.ww33;
			break;
		case 4:
			wwid = R.drawable.ww4;
			break;
		case 5:
			wwid = R.drawable.ww5;
			break;
		case 6:
			wwid = R.drawable.ww6;
			break;
		case 7:
			wwid = R.drawable.ww7;
			break;
		case 8:
			wwid = R.drawable.ww8;
			break;
		case 9:
			wwid = R.drawable.ww9;
			break;
		case 10:
		case 11:
			wwid = R.drawable.ww10;
			break;
		case 13:
		case 34:
			wwid = isDay ? R.drawable.ww13 : R.drawable.ww34;
			break;
		case 14:
			wwid = R.drawable.ww14;
			break;
		case 15:
			wwid = R.drawable.ww15;
			break;
		case 16:
			wwid = R.drawable.ww16;
			break;
		case 17:
			wwid = R.drawable.ww17;
			break;
		case 18:
		case 32:
			wwid = isDay ? R.drawable.ww18 : R.drawable.ww32;
			break;
		case 19:
			wwid = R.drawable.ww19;
			break;
		case 20:
		case 36:
			wwid = isDay ? R.drawable.ww20 : R.drawable.ww36;
			break;
		case 29:
			wwid = R.drawable.ww29;
			break;
		case 35:
			wwid = R.drawable.ww35;
			break;
		case 45:
		case 46:
			wwid = R.drawable.ww45;
			break;

		default:
			wwid = R.drawable.wna;
			break;
		}
		return wwid;
	}
	
	/**
	 * Returns the code number of the icon instead of a drawable; unlike the drawable lookups, 29
	 * and 35 form a day and night pair here, and unknown codes give 44.
	 */
	public static int getWeatherIconIndex(int code, boolean isDay) {
		int wwid = 10;
		switch (code) {
			case 0:
			case 30:
				wwid = (isDay ? 0 : 30);
				break;
			case 1:
			case 31:
				wwid = (isDay ? 1 : 31);
				break;
			case 2:
				wwid = 2;
				break;
			case 3:
			case 33:
				wwid = (isDay ? 3 : 33);
				break;
			case 4:
				wwid = 4;
				break;
			case 5:
				wwid = 5;
				break;
			case 6:
				wwid = 6;
				break;
			case 7:
				wwid = 7;
				break;
			case 8:
				wwid = 8;
				break;
			case 9:
				wwid = 9;
				break;
			case 10:
			case 11:
				wwid = 10;
				break;
			case 13:
			case 34:
				wwid = (isDay ? 13 : 34);
				break;
			case 14:
				wwid = 14;
				break;
			case 15:
				wwid = 15;
				break;
			case 16:
				wwid = 16;
				break;
			case 17:
				wwid = 17;
				break;
			case 18:
			case 32:
				wwid = (isDay ? 18 : 32);
				break;
			case 19:
				wwid = 19;
				break;
			case 20:
			case 36:
				wwid = (isDay ? 20 : 36);
				break;
			case 21:
				wwid = 21;
				break;
			case 29:
			case 35:
				wwid = (isDay ? 29 : 35);
				break;
			case 45:
			case 46:
				wwid = 45;
				break;
			default:
				wwid = 44;
				break;
		}
		return wwid;
	}
	
	/**
	 * Maps codes to background numbers 1 to 32, often a distinct one for day and night, e.g. 8
	 * gives 15 by day and 16 by night. Codes 20, 36, 29 and 35 share 31 whatever isDay is, and
	 * unknown codes give 40.
	 */
	public static int getWeatherBgIndex(int code, boolean isDay) {
		int bgdrawable = 40;
		switch (code) {
			case 0:
			case 30:
				bgdrawable = (isDay ? 1 : 2);
				break;
			case 1:
			case 31:
				bgdrawable = (isDay ? 3 : 4);
				break;
			case 2:
				bgdrawable = 5;
				break;
			case 3:
			case 33:
				bgdrawable = (isDay ? 6 : 7);
				break;
			case 4:
				bgdrawable = 8;
				break;
			case 5:
				bgdrawable = (isDay ? 9 : 10);
				break;
			case 6:
				bgdrawable = (isDay ? 11 : 12);
				break;
			case 7:
				bgdrawable = (isDay ? 13 : 14);
				break;
			case 8:
				bgdrawable = (isDay ? 15 : 16);
				break;
			case 9:
			case 10:
			case 11:
				bgdrawable = (isDay ? 17 : 18);
				break;
			case 13:
			case 34:
				bgdrawable = (isDay ? 19 : 20);
				break;
			case 14:
				bgdrawable = (isDay ? 21 : 22);
				break;
			case 15:
			case 16:
				bgdrawable = (isDay ? 23 : 24);
				break;
			case 17:
				bgdrawable = (isDay ? 25 : 26);
				break;
			case 18:
			case 32:
				bgdrawable = (isDay ? 27 : 28);
				break;
			case 19:
				bgdrawable = (isDay ? 29 : 30);
				break;
			case 20:
			case 36:
			case 29:
			case 35:
				bgdrawable = 31;
				break;
			case 45:
			case 46:
				bgdrawable = 32;
				break;
			default:
				bgdrawable = 40;
				break;
		}
		return bgdrawable;
	}

	/**
	 * Deletes any earlier file of that name, then writes the bitmap as JPEG at the given quality
	 * (0 to 100) into the app's private internal storage. Returns false for a null bitmap or on
	 * any exception, which is logged.
	 */
	public static boolean saveBitmap(Bitmap b, String galleryName, int qulity) {
		boolean ret = true;

		FileOutputStream out = null;
		try {
			Gl.getContext().deleteFile(galleryName);

			out = Gl.getContext().openFileOutput(galleryName, Context.MODE_PRIVATE);

			if (out == null || b == null) {
				return false;
			}

			b.compress(Bitmap.CompressFormat.JPEG, qulity, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			ret = false;
			MojiLog.info("UiUtil", "Save Shot Error", e);
		}
		return ret;
	}

	/**
	 * Maps each night code from 30 to 36 to its day partner, e.g. 35 to 29 and 32 to 18; other
	 * codes return unchanged.
	 */
	public static int normalizeWeatherCode(int code) {
		switch (code) {
		case 30:
			code = 0;
			break;
		case 31:
			code = 1;
			break;
		case 32:
			code = 18;
			break;
		case 33:
			code = 3;
			break;
		case 34:
			code = 13;
			break;
		case 35:
			code = 29;
			break;
		case 36:
			code = 20;
			break;

		default:
			break;
		}
		return code;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(int dp) {
		// Reads density fresh rather than from the cached metrics; adding 0.5 before the cast
		// rounds positive values to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5 + 0.5,
		// giving 5.
		float scale = Gl.getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Activity context) {

		// 实例化Dialog
		Dialog loadingDialog = new Dialog(context, R.style.myDialogTheme);

		View v = View.inflate(context, R.layout.skin_appaly_loading_view, null);
		loadingDialog.setContentView(v);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// The dialog is returned unshown; the caller shows and dismisses it.
		return loadingDialog;

	}

	/**
	 * 全角转化成半角
	 */
	public static String toHalfWidth(String input) {

		// U+3000 becomes a plain space and U+FF01 to U+FF5E shift down by 65248 to ASCII 33 to
		// 126, e.g. 'Ａ' (65313) becomes 'A' (65); other characters are kept. A null input throws.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 测量文本宽度
	 */
	public static int measureTextWidth(Paint paint, String txt) {
		// Sums each character's width rounded up, so the result can exceed the unrounded total,
		// e.g. widths 5.2 and 3.1 give 6 + 4 = 10. Null or empty text gives 0.
		int w = 0;
		if (txt != null && txt.length() > 0) {
			int len = txt.length();
			float[] widths = new float[len];
			paint.getTextWidths(txt, widths);
			for (int j = 0; j < len; j++) {
				w += (int) Math.ceil(widths[j]);
			}
		}
		return w;
	}
}
