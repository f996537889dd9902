/*
 * Builds and posts the ongoing weather notification for the current city. onStartCommand checks
 * the saved notify switch and, if it is on, calls showResidentNotification and then stops itself;
 * the static method can also be called directly with any Context. It reads the city from
 * CityManager and its weather from WeatherDataManager, then picks a RemoteViews layout by the
 * city's show type, API level and device, and fills it in. It posts with a fixed id, so each call
 * replaces the notification from the previous one.
 */
package com.dradenix.moweather.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenix.moweather.R;
import com.dradenix.moweather.SettingActivity;
import com.dradenix.moweather.data.CityInfo;
import com.dradenix.moweather.data.CityManager;
import com.dradenix.moweather.data.ForecastInfo;
import com.dradenix.moweather.data.ShowType;
import com.dradenix.moweather.data.WeatherDataManager;
import com.dradenix.moweather.data.WeatherInfo;
import com.dradenix.moweather.util.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotifyService extends Service {

	/**
	 * Read once when the class loads; at 9 or higher the layouts with a _v9 suffix are used.
	 */
	public static final int apiLevel = Build.VERSION.SDK_INT;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(SettingActivity.class.getSimpleName(), "NotifyService start");
		// When the switch is off, nothing is shown and the service is not stopped here.
		if (StatusBarUtil.getNotifyWeatherSwitch()) {
			showResidentNotification(this);
			stopSelf();
			Logger.d(SettingActivity.class.getSimpleName(), "NotifyService stop");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public static void showResidentNotification(Context context) {
		CityInfo cityInfo = CityManager.getCurrentCityInfo();
		WeatherInfo weatherInfo = WeatherDataManager.getWeatherInfo(cityInfo);
		// Without stored weather for the city, nothing is posted and any earlier notification
		// stays as it was.
		if (weatherInfo == null) {
			return;
		}
		RemoteViews contentView = null;

		// Default status bar icon; the updating branch replaces it with a weather icon, and so
		// does the filled part of the OK branch.
		int iconId = R.drawable.moji_app_icon;
		int titleColor = Gl.Ct().getResources().getColor(R.color.notify_title_color_new);

		// Updating state: an empty-weather layout with the city, the current weather icon and the
		// updating text.
		if (cityInfo.mShowType == ShowType.ST_UPDATING) {
			iconId = WeatherUtil.getSmallWeatherIcon(weatherInfo.mCurrentWeather.mIconId);
			int weatherIconId = WeatherUtil
					.getWeatherIcon(weatherInfo.mCurrentWeather.mIconId);

			String cityName = cityInfo.mCityName;
			if (apiLevel >= 9) {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_empty_weather_v9);
			} else {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_empty_weather);

			}
			contentView.setImageViewResource(R.id.new_weather_icon,
					weatherIconId);
			contentView.setTextViewText(R.id.city_title,
					cityName);
			contentView.setTextViewText(R.id.description_tv,
					Gl.Ct().getResources().getString(R.string.updating));

		} else if (cityInfo.mShowType == ShowType.ST_NEED_BE_UPDATE
				&& (cityInfo.mUpdateTime == 0)) {
			// The city needs an update but has never been updated (update time 0), so the empty
			// layout shows the failure tip and no weather icon.
			if (apiLevel >= 9) {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_empty_weather_v9);
			} else {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_empty_weather);

			}
			contentView.setTextViewText(R.id.city_title,
					cityInfo.mCityName);
			contentView.setTextViewText(R.id.description_tv,
					Gl.Ct().getResources()
							.getString(R.string.tip_update_failed));

		} else if (cityInfo.mShowType == ShowType.ST_OK
				|| cityInfo.mShowType == ShowType.ST_NEED_BE_UPDATE) {
			int weatherIconId = 0;
			// Without a first run or a past update the notification is posted without a content view
			if (StatusBarUtil.getIsFristRun() || cityInfo.mUpdateTime > 0) {
				String cityName = cityInfo.mCityName;
				int curTemperature = weatherInfo.mCurrentWeather.mTemperature;
				String currentTemperature = "";
				// A current temperature of -300 is shown as dashes plus the degree unit instead of
				// a number.
				if (curTemperature == -300) { // 到底怎么判断
					currentTemperature = "--"
							+ WeatherUtil.getUnit("unit_degree");
				} else {
					currentTemperature = WeatherUtil.getValueOfUnit(
							"unit_degree", curTemperature)
							+ WeatherUtil.getUnit("unit_degree");
				}
				// Index of the forecast entry dated today in the weather's own time zone; it stays
				// -1 if none matches, and the last match wins if several match.
				int forcastDay = -1;
				for (int i = 0; i < weatherInfo.mForecastWeather.mForecastInfos
						.size(); i++) {
					ForecastInfo fi = weatherInfo.mForecastWeather.mForecastInfos
							.get(i);
					// The string built below is month/day/year with two-digit month and day, e.g.
					// month 7 and day 3 give 07/03/ followed by the year, and it is compared with
					// each entry's mDate.
					Calendar c = Calendar
							.getInstance(
									TimeZone.getTimeZone(weatherInfo.mTzName),
									Locale.getDefault());
					int day = c.get(Calendar.DATE);
					// Calendar.MONTH counts from zero, hence the +1.
					int month = c.get(Calendar.MONTH) + 1;
					int year = c.get(Calendar.YEAR);
					StringBuilder sb = new StringBuilder();
					if (month > 9) {
						sb.append(month + "");
					} else {
						sb.append("0" + month);
					}
					sb.append("/");
					if (day > 9) {
						sb.append(day + "");
					} else {
						sb.append("0" + day);
					}
					sb.append("/" + year);
					String dateToday = sb.toString();
					if (dateToday.equals(fi.mDate)) {
						forcastDay = i;
					}

				}
				String minT = "", maxT = "";
				// Low and high stay empty when no entry is today's or its value is -300; the catch
				// keeps a failure during conversion from stopping the notification.
				try {
					if (weatherInfo.mForecastWeather.mForecastInfos.size() > 0
							&& forcastDay >= 0
							&& weatherInfo.mForecastWeather.mForecastInfos
									.get(forcastDay).mLowTemp != -300) {
						minT = WeatherUtil
								.getValueOfUnit(
										"unit_degree",
										weatherInfo.mForecastWeather.mForecastInfos
												.get(forcastDay).mLowTemp);
					}
					if (weatherInfo.mForecastWeather.mForecastInfos.size() > 0
							&& forcastDay>=0 && weatherInfo.mForecastWeather.mForecastInfos
									.get(forcastDay).mHighTemp != -300) {
						maxT = WeatherUtil
								.getValueOfUnit(
										"unit_degree",
										weatherInfo.mForecastWeather.mForecastInfos
												.get(forcastDay).mHighTemp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String description = WeatherUtil
						.getWeatherDescribe(weatherInfo.mCurrentWeather.mWeatherDescribe);
				// The update time is shown as a 12-hour clock with an AM/PM marker, in the locale
				// picked by the display language index into Gl.sLocales.
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",
						Gl.sLocales[StatusBarUtil
								.getDisplayLanguage()]);
				String date = sdf.format(new Date(cityInfo.mUpdateTime));
				String showDay = cityInfo.mTimeZone;
				String wind = weatherInfo.mCurrentWeather.mWindDirection;
				String windSpan = weatherInfo.mCurrentWeather.mWindSpeed + weatherInfo.mCurrentWeather.mWindSpeedUnit;
				iconId = WeatherUtil
						.getSmallWeatherIcon(weatherInfo.mCurrentWeather.mIconId);
				weatherIconId = WeatherUtil
						.getWeatherIcon(weatherInfo.mCurrentWeather.mIconId);

				// Meizu devices get the meizu layout at any API level; at 9 or higher, Mi3 devices
				// get their own layout and others the generic v9 one; below 9, the older layout is
				// used.
				if (apiLevel >= 9) {
					if (DeviceUtil.isMEIZU()) {
						contentView = new RemoteViews(Gl.Ct()
								.getPackageName(),
								R.layout.resident_notification_2_v9_meizu);
					} else {
						if(DeviceUtil.isMi3()){
							Logger.d("code","小米机型Build.DEVICE+"+Build.DEVICE+",Build.MODEL+"+Build.MODEL+",Build.BRAND+"+Build.BRAND);
							contentView = new RemoteViews(Gl.Ct()
									.getPackageName(),
									R.layout.resident_notification_2_v9_mi3);
						}else{
							contentView = new RemoteViews(Gl.Ct()
									.getPackageName(),
									R.layout.resident_notification_2_v9_other);
						}
					}

				} else {
					if (DeviceUtil.isMEIZU()) {
						contentView = new RemoteViews(Gl.Ct()
								.getPackageName(),
								R.layout.resident_notification_2_v9_meizu);
					} else {
						contentView = new RemoteViews(Gl.Ct()
								.getPackageName(), R.layout.resident_notification_2);
						Logger.d("NotifyService", "defaultColor" + "API<9");
					}
				}
				contentView.setImageViewResource(R.id.new_weather_icon_v9,
						weatherIconId);
				// The red GPS marker appears only for the located city and is hidden for any other
				// city.
				if (cityInfo.mIsLocationCity) {
					contentView.setViewVisibility(R.id.GPS_v9,
							View.VISIBLE);
					contentView.setImageViewResource(R.id.GPS_v9,
							R.drawable.gps_red);
				} else {
					contentView.setViewVisibility(R.id.GPS_v9,
							View.GONE);
				}
				contentView.setTextViewText(R.id.city_title_v9,
						cityName);
				contentView.setTextViewText(
						R.id.new_current_temperature_v9,
						currentTemperature);
				// When the high reads "100", only the low and its unit are shown; otherwise low 12
				// and high 20 give 12, unit, ~, 20, unit.
				if("100".equals(maxT)){
					contentView.setTextViewText(R.id.range_temperature_v9,
							minT + WeatherUtil.getUnit("unit_degree")
					);
				} else{
					contentView.setTextViewText(R.id.range_temperature_v9,
							minT
									+ WeatherUtil.getUnit("unit_degree") + "~"
									+ maxT + WeatherUtil.getUnit("unit_degree"));
				}
				contentView.setTextViewText(
						R.id.update_time_v9, date);

				contentView.setTextViewText(
						R.id.description_tv_v9,
						description);
			}
		} else {
			// Any other show type gets the forbidden layout, with nothing filled in.
			if (apiLevel >= 9) {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_forbidden_v9);
			} else {
				contentView = new RemoteViews(Gl.Ct().getPackageName(),
						R.layout.resident_notification_forbidden);

			}
		}

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker text is null, so no scrolling text appears when the notification is posted.
		Notification n = new Notification(iconId, null,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent();
		// A unique data URI from elapsedRealtime makes each intent distinct, so
		// PendingIntent.getActivity does not hand back an earlier pending intent with stale
		// extras.
		notificationIntent.setData(Uri.parse("custom://"
				+ SystemClock.elapsedRealtime()));
		notificationIntent.setClass(context, Gl.getMainActivityClass());
		// Extras tell the main activity that the tap came from the notification; request code 0
		// and FLAG_IMMUTABLE build the pending intent from it.
		notificationIntent.putExtra("isNeedCheckNotify", false);

		notificationIntent.putExtra("where_for_cs", "notify");
		// PendingIntent操作充填
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		n.contentIntent = contentIntent;
		n.contentView = contentView;
		// NO_CLEAR keeps it through a clear-all, and ONGOING_EVENT marks it as ongoing.
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		try {
			// Fixed id 100 makes each call replace the same notification; errors from posting are
			// only logged.
			nm.notify(100, n);
		} catch (Exception e) {
			Logger.e("NotifyService", "", e);
		}
	}

}
