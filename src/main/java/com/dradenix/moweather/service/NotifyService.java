/*
 * Builds and posts the app's ongoing weather notification for the current city. onStartCommand
 * calls showResidentNotification when the resident-notification setting is on, then stops itself.
 * showResidentNotification prepares collapsed and expanded layout lists indexed by NotifyPhone
 * ordinals and picks the status icon and ticker from the city's show type. buildNotificationViews
 * then picks and fills one layout per list, and bindForecastItem fills three forecast rows on the
 * expanded view. The notification is posted under id 100, through Notification.Builder on Jelly
 * Bean and later when expanded notifications are enabled, or through the legacy constructor
 * otherwise. applyThemeColors recolours text and background from the skin and background settings
 * for each view that is filled.
 */
package com.dradenix.moweather.service;

import android.annotation.SuppressLint;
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

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherTrendInfo;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 常驻通知栏的功能
 */

public class NotifyService extends Service {

	/**
	 * Cached once per process; compared against 9 to pick older layouts and against JELLY_BEAN to
	 * pick the builder path.
	 */
	public static final int sdkInt = Build.VERSION.SDK_INT;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UserLog.debug("NotifyService", "NotifyService start");
		// When the setting is off, nothing is posted and the service is not stopped here.
		if (Gl.isResidentNotifyOn()) {
			showResidentNotification(this);
			this.stopSelf();
			UserLog.debug("NotifyService", "NotifyService stop");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each call inflates a new, independent RemoteViews for the app's own package, so the
	 * collapsed and expanded lists never share an instance.
	 */
	private static RemoteViews createRemoteViews(int layout) {
		return new RemoteViews(Gl.getAppContext().getPackageName(), layout);
	}

    @SuppressLint("NewApi")
	public static void showResidentNotification(Context context) {
        Gl.getAppContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fallback icon, kept when the city is neither updating nor in a displayable data state.
		int icon = R.drawable.wna;
		String ticker = "";
		List<RemoteViews> contentViews = new ArrayList<RemoteViews>();
		// Add order matters: ArrayList.add(index, ...) needs index <= size, so the Normal entry
		// (ordinal 0) must go in before LowLevel (ordinal 1) or the call throws.
		if (UiUtil.getScreenWidth() > 320) {
			contentViews.add(NotifyPhone.Normal.ordinal(), createRemoteViews(R.layout.notification_view1_new));
		} else {
			contentViews.add(NotifyPhone.Normal.ordinal(), createRemoteViews(R.layout.notification_view1_narrow));
		}
		contentViews.add(NotifyPhone.LowLevel.ordinal(), createRemoteViews(R.layout.notification_view_new));
		List<RemoteViews> bigContentViews = new ArrayList<RemoteViews>();
		bigContentViews.add(NotifyPhone.Normal.ordinal(), createRemoteViews(R.layout.notification_view1_expand_new));
		bigContentViews.add(NotifyPhone.LowLevel.ordinal(), createRemoteViews(R.layout.notification_view_expand_new));

		String temperatureFormatted = "";
        MojiLog.debug("NotifyService", "showResidentNotification");
        // 默认逻辑失败只显示城市名称,气温等数据不显示
        CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());
		// While updating, the icon is taken from the last known weather id and the ticker stays
		// empty.
		if (cityWeatherInfo.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
			// 如果正在更新中...
			int weatherIconId = cityWeatherInfo.mWeatherMainInfo.mWeatherId;
			boolean isDaytime = UiUtil.isDaytime(cityWeatherInfo);
			icon = UiUtil.getWwWeatherIcon(weatherIconId, isDaytime);
		} else if ((cityWeatherInfo.mShowType == CityWeatherInfo.ShowType.ST_OK || cityWeatherInfo.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE) && (Gl.isForceShowWeather() || cityWeatherInfo.mWeatherMainInfo.mLastUpdateTime.length() > 0)) {
				// 显示有数据的状态
				int temperature = cityWeatherInfo.mWeatherMainInfo.mCurrentTemperature;
				// This branch runs for OK or needs-update data that either is forced visible or
				// has been updated before. -100 marks an unknown current temperature and leaves
				// the ticker empty; otherwise, for example, 23 becomes the unit-formatted value
				// followed by the degree unit string.
				if (temperature == -100) {
					temperatureFormatted = "";
				} else {
					temperatureFormatted = ResProvider.formatUnitValue("unit_degree", temperature) + ResProvider.getUnitValue("unit_degree");
				}
				int weatherIconId = cityWeatherInfo.mWeatherMainInfo.mWeatherId;
				boolean isDaytime = UiUtil.isDaytime(cityWeatherInfo);
				icon = UiUtil.getWwWeatherIcon(weatherIconId, isDaytime);
				ticker = temperatureFormatted;
			}
		// Both lists go through the same city data; only the data-display case uses the list's
		// prepared view, while updating, never-updated and no-city states inflate a fresh no-data
		// or no-city layout instead.
		RemoteViews currentRemoteViews = buildNotificationViews(cityWeatherInfo, contentViews);
		RemoteViews bigCurrentRemoteViews = buildNotificationViews(cityWeatherInfo, bigContentViews);

		// The expanded view is attached only on this path; the legacy branch posts the collapsed
		// view alone.
		if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN && (Gl.isExpandNotifyEnabled())) {
			Notification notification;
			Notification.Builder notificationBuilder = new Notification.Builder(context);
			// setOngoing with setAutoCancel(false) keeps it pinned after a tap; priority 2 is
			// Notification.PRIORITY_MAX.
			notification = notificationBuilder.setSmallIcon(icon).setAutoCancel(false).setOngoing(true).setWhen(System.currentTimeMillis()).setTicker(ticker).setPriority(2).build();
			// Set on the built object, so these views replace whatever default content the builder
			// produced.
			notification.contentIntent = createContentIntent(context);
			notification.contentView = currentRemoteViews;
			notification.bigContentView = bigCurrentRemoteViews;
			// Trend indexes 2 to 4 fill forecast rows 1 to 3. A row is left unfilled when the
			// trend list has no entry for its index.
			bindForecastItem(cityWeatherInfo, bigCurrentRemoteViews, 2);
			bindForecastItem(cityWeatherInfo, bigCurrentRemoteViews, 3);
			bindForecastItem(cityWeatherInfo, bigCurrentRemoteViews, 4);

			try {
				// A fixed id of 100 makes each call replace the earlier notification instead of
				// adding another; any failure is only logged.
				mNotificationManager.notify(100, notification);
			} catch (Exception e) {
				MojiLog.verbose("NotifyService", "NOTIFY ERROR:", e);
			}

		} else {
			// Legacy path with a null ticker; FLAG_NO_CLEAR and FLAG_ONGOING_EVENT give the same
			// pinned behaviour as setOngoing above.
			Notification notification = new Notification(icon, null, System.currentTimeMillis());
			notification.contentIntent = createContentIntent(context);
			notification.contentView = currentRemoteViews;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			try {
				mNotificationManager.notify(100, notification);
			} catch (Exception e) {
				MojiLog.error("NotifyService", "", e);
			}
		}

	}

	private static PendingIntent createContentIntent(Context context) {
		Intent launchFromNotifyIntent = new Intent();
		// The elapsedRealtime URI makes each Intent differ under Intent.filterEquals, so with
		// request code 0 and no update flag an earlier PendingIntent carrying stale extras is not
		// reused.
		launchFromNotifyIntent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
		launchFromNotifyIntent.setClass(context, Gl.getLaunchActivityClass());
		launchFromNotifyIntent.putExtra("isNeedCheckNotify", false);
		launchFromNotifyIntent.putExtra("where_for_cs", "notify");
		return PendingIntent.getActivity(context, 0, launchFromNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Maps a trend index to one expanded-view row, for example 3 to the weekday, icon and range
	 * views of row 2; any index other than 2 to 4 leaves all three ids at 0.
	 */
	private static void bindForecastItem(CityWeatherInfo cityData, RemoteViews bigRemoteViews, int IntentIdx) {
		int weekDayId = 0;
		int temperatureId = 0;
		int weatherIconId = 0;
		// weatherIconId, weekDayId, temperatureId
		switch (IntentIdx) {
		case 2:
			weekDayId = R.id.tv_weekday_1;
			weatherIconId = R.id.iv_weather_icon_1;
			temperatureId = R.id.tv_temp_range_1;
			break;
		case 3:
			weekDayId = R.id.tv_weekday_2;
			weatherIconId = R.id.iv_weather_icon_2;
			temperatureId = R.id.tv_temp_range_2;
			break;
		case 4:
			weekDayId = R.id.tv_weekday_3;
			weatherIconId = R.id.iv_weather_icon_3;
			temperatureId = R.id.tv_temp_range_3;
			break;
		}

		if (bigRemoteViews != null && cityData != null && cityData.mWeatherTrendInfoList != null) {
			List<WeatherTrendInfo> trendInfoList = cityData.mWeatherTrendInfoList;
			// The list must hold more entries than the index: with 4 entries, indexes 2 and 3 fill
			// rows 1 and 2 and row 3 is left untouched.
			if (trendInfoList.size() > IntentIdx) {
				WeatherTrendInfo trendInfo = trendInfoList.get(IntentIdx);
				// 主题色更换
				applyThemeColors(bigRemoteViews, weekDayId,temperatureId);
				// 天气
				int weatherId = trendInfo.mHightWeatherID;
				// Forecast rows always use the daytime icon of the day's high-weather id.
				int weatherIcon = UiUtil.getWwWeatherIcon(weatherId, true);
				bigRemoteViews.setImageViewResource(weatherIconId, weatherIcon);

				// 星期
				int week = trendInfo.mWeek;
				String[] weekArray = Gl.getAppContext().getResources().getStringArray(R.array.week_array);
				// mWeek is 1-based here: week 1 reads weekArray[0].
				bigRemoteViews.setTextViewText(weekDayId, weekArray[week - 1]);
				// 温度
				String highTmp = (trendInfo.mHighTemperature == 100 ? "--" : ResProvider.formatUnitValue("unit_degree", trendInfo.mHighTemperature));
				// In the forecast, 100 marks an unknown value for both bounds, unlike the main
				// view where the unknown low is -274.
				String lowTmp = (trendInfo.mLowTemperature == 100 ? "--" : ResProvider.formatUnitValue("unit_degree", trendInfo.mLowTemperature));
					// Low comes first: low text, unit, slash, high text, unit; the unit is
					// appended even after "--".
					bigRemoteViews.setTextViewText(temperatureId, lowTmp + ResProvider.getUnitValue("unit_degree") + "/" + highTmp + ResProvider.getUnitValue("unit_degree"));
			}
		}
	}

	/**
	 * Chooses one of four outcomes from the show type: updating returns early with an updating
	 * message; needs-update with no last update time shows an enter-to-update prompt; OK or
	 * needs-update data fills the list's prepared view; any other type shows the no-city layout.
	 */
	private static RemoteViews buildNotificationViews(CityWeatherInfo cityData, List<RemoteViews> contentViews) {
		RemoteViews remoteViews = null;
		String currentCity;
		String temperature;
		String lowTemperatureStr;
		String highTemperatureStr;
		String weatherDescription;
		String updateTime = "";

		int weatherIcon = 0;
		String currAQI;
		String airLevel;
		String windLevel;
		String windType;

		String airAffect;
		//主题色 0 默认 1 灰色 2 金色 3 绿色
		int skinType = Gl.getNotifySkinType();
		if (cityData.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
			// Daytime is judged from WeatherData's entry for the current city id, not from
			// cityData itself.
			weatherIcon = UiUtil.getWeatherIcon(cityData.mWeatherMainInfo.mWeatherId, UiUtil.isDaytime(WeatherData.getCityInfo(Gl.getCurrentCityId())));
			// Only API below 9 together with the default skin uses the plain layout; any skin or
			// newer API takes the "1" variant.
			if (sdkInt < 9 && skinType == 0) {
				remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_data);
			} else {
				remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_data1);
			}
			applyThemeColors(remoteViews, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
			currentCity = cityData.mCityName;

			remoteViews.setImageViewResource(R.id.iv_no_data_icon, weatherIcon);
			remoteViews.setTextViewText(R.id.tv_no_data_city_name, currentCity);
			remoteViews.setTextViewText(R.id.tv_update_state_str, Gl.getAppContext().getResources().getString(R.string.weather_updating));
			return remoteViews;

		} else if (cityData.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE && cityData.mWeatherMainInfo.mLastUpdateTime.length() == 0) {
			// A city that needs updating but was never updated gets no icon here, only its name
			// and the prompt, and falls through to the final return.
			if (sdkInt < 9 && skinType == 0) {
				remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_data);
			} else {
				remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_data1);
			}
			applyThemeColors(remoteViews, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
			remoteViews.setTextViewText(R.id.tv_no_data_city_name, cityData.mCityName);
			remoteViews.setTextViewText(R.id.tv_update_state_str, Gl.getAppContext().getResources().getString(R.string.notification_enter_update));
		} else {
//			弱情数据：必须在数据存在的情况下才展示
			if (cityData.mShowType == CityWeatherInfo.ShowType.ST_OK || cityData.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE) {
				if (Gl.isForceShowWeather() || cityData.mWeatherMainInfo.mLastUpdateTime.length() > 0) {
					currentCity = cityData.mWeatherMainInfo.mCityName;
					// 当前温度
					int temperatureInt = cityData.mWeatherMainInfo.mCurrentTemperature;
					// Each temperature has its own unknown marker: -100 current, -274 low, 100
					// high. An unknown value becomes an empty string, so for example an unknown
					// high then shows only the short unit text.
					if (temperatureInt == -100) {
						temperature = "";
					} else {
						temperature = ResProvider.formatUnitValue("unit_degree", temperatureInt) + ResProvider.getUnitValue("unit_degree");
					}
					// 最低温度
					int lowTmp = cityData.mWeatherMainInfo.mLowTemperature;
					if (lowTmp == -274) {
						lowTemperatureStr = "";
					} else {
						lowTemperatureStr = ResProvider.formatUnitValue("unit_degree", lowTmp);
					}
					// 最高温度
					int highTmp = cityData.mWeatherMainInfo.mHighTemperature;
					if (highTmp == 100) {
						highTemperatureStr = "";
					} else {
						highTemperatureStr = ResProvider.formatUnitValue("unit_degree", highTmp);
					}
					// 天气描述
					weatherDescription = cityData.mWeatherMainInfo.mWeatherDescription;

					String solarUpdateDate = cityData.mWeatherMainInfo.mSolarUpdateDate;
					String lastUpdateTime = cityData.mWeatherMainInfo.mLastUpdateTime;
					String timezone = cityData.mWeatherMainInfo.mTimezone;
					// The update time is shown only when date, time and timezone are all
					// non-empty; otherwise it stays an empty string.
					if (solarUpdateDate != null && lastUpdateTime != null && timezone != null && solarUpdateDate.length() > 0 && lastUpdateTime.length() > 0 && timezone.length() > 0) {
						updateTime = Util.formatUpdateTime(cityData.mWeatherMainInfo.mUpdateTimeMillis, timezone);
						// If formatting the stored millis gives nothing, the date's slashes become
						// dashes, the last update time is appended after a space, and the result
						// is formatted again for the timezone.
						if (updateTime.length() == 0) {
							updateTime = solarUpdateDate.replace("/", "-") + " " + lastUpdateTime;
							updateTime = Util.formatUpdateTime(updateTime, timezone);
						}
						// The ago_publish_out text is kept as is; any other result is turned into
						// publish wording by toPublishText.
						if (!updateTime.equals(ResUtil.getStringById(R.string.ago_publish_out))) {
							updateTime = Util.toPublishText(updateTime);
						}
					}

					// 限行信息
					if (!cityData.mWeatherDayDetailInfoList.isEmpty()) {
						getLimitText(cityData);
					}

					// 空气加详细信息
					airLevel = cityData.mPMInfo.mAqiGrade;
					airAffect = cityData.mPMInfo.mQualityDescribe;
					windType = cityData.mWeatherMainInfo.mWindDirection;
					windLevel = cityData.mWeatherMainInfo.mWindLevel;
					// Concatenating with "" turns the numeric index into text for the view.
					currAQI = "" + cityData.mPMInfo.mQualityIndex;

					weatherIcon = UiUtil.getWeatherIcon(cityData.mWeatherMainInfo.mWeatherId, UiUtil.isDaytime(WeatherData.getCityInfo(Gl.getCurrentCityId())));
					// Picks the prepared view by ordinal, which relies on the caller's add order
					// matching NotifyPhone.
					if (sdkInt < 9) {
						remoteViews = contentViews.get(NotifyPhone.LowLevel.ordinal());
						MojiLog.debug("NotifyService", "API<9");
					} else {
						remoteViews = contentViews.get(NotifyPhone.Normal.ordinal());
					}
					applyThemeColors(remoteViews, R.id.tv_curr_city, R.id.tv_curr_tmp, R.id.tv_tmp_publish_time, R.id.tv_curr_describe, R.id.tx_air_pollution3, R.id.tx_air_pollution2,R.id.tv_curr_tmp_high,R.id.tv_curr_tmp_low,R.id.tv_special_weather);
					remoteViews.setImageViewResource(R.id.iv_curr_icon, weatherIcon);//天气图标
					remoteViews.setTextViewText(R.id.tv_curr_city, currentCity);//城市

					if (cityData.mWeatherMainInfo.mIsSpecialWeather) {
						remoteViews.setViewVisibility(R.id.ll_curr_tmp_range, View.GONE);
						remoteViews.setViewVisibility(R.id.tv_special_weather, View.VISIBLE);
						// Tips are split on the literal "||" and only the first part is shown;
						// when that part is empty, the view keeps whatever text the layout had.
						String[] split = cityData.mWeatherMainInfo.mTips.split("\\|\\|");
						if(!"".equals(split[0])){
						remoteViews.setTextViewText(R.id.tv_special_weather, split[0]);
						}
					} else {
						remoteViews.setViewVisibility(R.id.ll_curr_tmp_range, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tv_special_weather, View.GONE);

						remoteViews.setViewVisibility(R.id.tv_curr_tmp_high, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tv_curr_tmp_low, View.VISIBLE);
						remoteViews.setTextViewText(R.id.tv_curr_tmp_high, highTemperatureStr + ResUtil.getStringById(R.string.tempurature_unit_short));
						remoteViews.setTextViewText(R.id.tv_curr_tmp_low, lowTemperatureStr + ResUtil.getStringById(R.string.tempurature_unit_short));
					}
					remoteViews.setTextViewText(R.id.tv_tmp_publish_time, updateTime);//更新时间
					remoteViews.setTextViewText(R.id.tv_curr_describe, weatherDescription + " " + temperature);
					// With no air quality description, the level icon is hidden but keeps its
					// space, and the wind fields replace the AQI fields.
					if (airAffect == null || airAffect.length() == 0) {
						remoteViews.setViewVisibility(R.id.notification_air_level_img, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution2, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution3, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution0, View.GONE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution1, View.GONE);
						if (windType != null && windType.length() != 0) {
							remoteViews.setTextViewText(R.id.tx_air_pollution2, windType);

						}

						// Looks up the user's speed unit symbol in units_speed_symbol. Index 0
						// shows the wind level plus the voice_level text; any other index,
						// including -1 when the symbol is absent, shows the wind speed in the
						// chosen speed unit.
						String levelUnits = Gl.getUnitSymbol(UnitActivity.UnitType.Speed.name());
						List<String> unitList = Arrays.asList(Gl.getAppContext().getResources().getStringArray(R.array.units_speed_symbol));
						int index = unitList.contains(levelUnits) ? unitList.indexOf(levelUnits) : -1;
						if (index == 0) {
							if (windLevel != null && windLevel.length() != 0) {
								remoteViews.setTextViewText(R.id.tx_air_pollution3, windLevel + ResUtil.getStringById(R.string.voice_level));
							}
						} else {
							remoteViews.setTextViewText(R.id.tx_air_pollution3, ResProvider.formatUnitValue("unit_speed", cityData.mWeatherMainInfo.mWindSpeeds) + ResProvider.getUnitValue("unit_speed"));
						}
					} else {
						remoteViews.setViewVisibility(R.id.notification_air_level_img, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution2, View.GONE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution3, View.GONE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution0, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.tx_air_pollution1, View.VISIBLE);
						remoteViews.setTextViewText(R.id.tx_air_pollution1, currAQI);
						// Stays 0 when the grade is not numeric or parsing fails; grades 1 to 6
						// select the matching notif_level drawable and any other value, 0
						// included, selects notif_level7.
						int gradeNum = 0;
						if (Util.isNumeric(airLevel)) {
							try {
								gradeNum = Integer.parseInt(airLevel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (gradeNum == 1) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level1);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else if (gradeNum == 2) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level2);
						    remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else if (gradeNum == 3) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level3);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else if (gradeNum == 4) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level4);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else if (gradeNum == 5) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level5);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else if (gradeNum == 6) {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level6);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						} else {
							MojiLog.debug("NotifyService", airAffect + "...." + gradeNum);
							remoteViews.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level7);
							remoteViews.setTextViewText(R.id.tx_air_pollution0, airAffect);
						}
					}
				}
			} else {
				// 没有城市
				if (sdkInt < 9 && skinType == 0) {
					// Same API and skin rule as the other fallback layouts chooses between the two
					// no-city variants.
					remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_city);
				} else {
					remoteViews = new RemoteViews(Gl.getAppContext().getPackageName(), R.layout.notification_no_city1);
				}
				applyThemeColors(remoteViews, R.id.tv_no_city);
			}

		}
		return remoteViews;
	}

	/**
	 * Reads only the first day's detail, so the list must be non-empty. Priority: text after the
	 * first full-width colon in mOtherInfo (the whole string when there is none, since indexOf
	 * gives -1 and -1 + 1 is 0), then the first comma entry of mLimitTn, then mCarLimit, then the
	 * no-limit text when mLimit is "1", else "".
	 */
	private static String getLimitText(CityWeatherInfo cityWeatherInfo) {
		String result = "";
		WeatherDayDetailInfo info = cityWeatherInfo.mWeatherDayDetailInfoList.get(0);

		if (!Util.isEmpty(info.mOtherInfo)) {
			result = info.mOtherInfo.substring(info.mOtherInfo.indexOf("：") + 1);
		} else if (!Util.isEmpty(info.mLimitTn)) {
			result = info.mLimitTn.trim().split(",")[0];
		} else if (!Util.isEmpty(info.mCarLimit)) {
			result = info.mCarLimit.toString();
		} else if (cityWeatherInfo.mWeatherMainInfo != null && "1".equals(cityWeatherInfo.mWeatherMainInfo.mLimit)) {
			result = ResUtil.getStringById(R.string.no_limit_number);
		}
		return result;
	}

	/**
	 * Skin 1 gives gray, 2 gold and 3 green; any other value returns 0.
	 */
	private static int getLevelColor(int aqiGrade) {
		int levelColor = 0;
		switch (aqiGrade) {
			case 1:{
				levelColor = Gl.getAppContext().getResources().getColor(R.color.notify_gray);
				break;
			}
			case 2:{
				levelColor = Gl.getAppContext().getResources().getColor(R.color.notify_gold);
				break;
			}
			case 3:{
				levelColor = Gl.getAppContext().getResources().getColor(R.color.notify_green);
				break;
			}
		}
		return levelColor;
	}

	/**
	 * 按主题设置传入控件的文字颜色和通知栏背景
	 */
	private static void applyThemeColors(RemoteViews remoteViews, int... idArray) {
		int skinType = Gl.getNotifySkinType(); // 主题色
		int textColorType = Gl.getNotifyBackgroundType(); // 背景类型
		boolean isNarrow = Util.isNarrowScreen();
		// With default skin and transparent background there is nothing to change; skin 0 with
		// background 1 changes only the background.
		if ((skinType == 0 && textColorType == 0) || remoteViews == null) {
			return;
		}
		// skinType 1 灰色 2 金色 3 绿色
		if (skinType != 0) {
			int levelColor = getLevelColor(skinType);
			// Each id is tried on its own, so one failing id is logged and the rest are still
			// coloured.
			for (int item : idArray) {
				try{
					remoteViews.setTextColor(item, levelColor);
				}catch(Exception e){
					MojiLog.error("NotifyService","",e);
				}
			}
		}
		// 背景：0透明 1灰色
		if (textColorType == 0) {
			remoteViews.setImageViewResource(R.id.iv_bakcground, R.color.transparent);
			if(!isNarrow){
				remoteViews.setImageViewResource(R.id.iv_bakcground_bottom, R.color.transparent);
			}
		} else if (textColorType == 1) {
			remoteViews.setImageViewResource(R.id.iv_bakcground, R.color.notify_back_color_gray_top);
			if(!isNarrow){
				remoteViews.setImageViewResource(R.id.iv_bakcground_bottom, R.color.notify_back_color_gray_bottom);
			}
		}
	}

	/**
	 * 通知栏手机样式
	 */
	public enum NotifyPhone {
		/**
		 * Ordinals are the indexes of the two layout lists, Normal 0 and LowLevel 1; end has no
		 * layout and is not used as an index in the shown code.
		 */
		Normal,
		LowLevel,// API < 9
		end
	}
}
