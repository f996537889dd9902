/*
 * A 5x2 home-screen widget on AbstractWidget that maps five hot-area strings to actions. Each tap
 * first logs a stat event. Four of the areas then call Util.isWidgetButtonHandled with a button
 * number from 1 to 4 and act only when it returns false. The actions are opening the left area,
 * running the right-button handler, switching city with a toast, opening the main activity, and
 * starting a weather update for the current city.
 */
package com.dradenix.moweather;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.AbstractWidget;

public class CMojiWidget5x2 extends AbstractWidget {

	public CMojiWidget5x2() {
		super();
		MojiLog.debug("CMojiWidget5x2", "constructed");
	}

	@Override
	protected String getSizeTag() {
		return "5x2";
	}

	/**
	 * The five checks are separate if statements, but the area strings all differ, so one tap runs
	 * at most one branch; a null area would throw.
	 */
	@Override
	protected void onHotArea(Context context, String area) {
		MojiLog.debug("CMojiWidget5x2", "onHotArea: " + area);

		if (area.equals("com.dradenix.moweather.widget.LEFT_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*2_upleft");
			boolean isRunning = Util.isWidgetButtonHandled(context, 1, "4x2");
			if (!isRunning) {
				Util.openWidgetLeftArea(context);
			}
		}

		/*****5x2右上按钮*********/
		if (area.equals("com.dradenix.moweather.widget.RIGHT_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*2_upperright");
			boolean isRunning = Util.isWidgetButtonHandled(context, 2, "4x2");
			if (!isRunning) {
				Util.handleWidgetRightButton(context,isRunning);
			}
		}

		/*****5x2左下按钮*********/
		if (area.equals("com.dradenix.moweather.widget.LEFT_BOTTOM_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*2_lowleft");
			boolean isRunning = Util.isWidgetButtonHandled(context, 4, "4x2");
			if (!isRunning) {
				// With no other city available, only a long toast is shown and the widget is not
				// refreshed.
				if (!WeatherData.hasMoreCity()) {
					Toast.makeText(
							context,
							R.string.Widget_check_Nocity,
							Toast.LENGTH_LONG).show();
				} else {
					refreshWidget(context);
					// The toast text joins Widget_check_city, the name of the city at
					// Gl.getCurrentCityIndex() and please_wating, in that order.
					String city = WeatherData.getCityInfo(
							Gl.getCurrentCityIndex()).mCityName;
					Toast.makeText(
								context,
								Gl.getContext().getResources()
										.getString(R.string.Widget_check_city)
										+ city
										+ Gl
												.getContext()
												.getResources()
												.getString(R.string.please_wating),
								Toast.LENGTH_SHORT).show();
				}
			}
		}

		/*****5x2中下按钮*********/
		if (area.equals("com.dradenix.moweather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*2_above");
			// 进入天气
			Intent intent = new Intent(context, Gl.getMainActivityClass());
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("isNeedCheckNotify", false);
			StatUtil.onEvent(STAT_TAG.widget_open,"CMojiWidget5x2");
			context.startActivity(intent);
		}

		/*****5x2右下刷新按钮*********/
		if (area.equals("com.dradenix.moweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*2_lowright");
			boolean isRunning = Util.isWidgetButtonHandled(context, 3, "4x2");
			if (!isRunning) {
				// Without a network only a long toast is shown, and the update service is not
				// called.
				if (!Util.isNetworkAvailable(context)) {
					Toast.makeText(context, R.string.network_exception,
							Toast.LENGTH_LONG).show();
				} else {
					String cityname = WeatherData.getCityInfo(
							Gl.getCurrentCityIndex()).mCityName;
					// This toast uses the context from Gl instead of the widget's context, and it
					// is shown before the update starts.
					Toast.makeText(
								Gl.getContext(),
								Gl.getContext().getResources()
										.getString(R.string.Toast_updating)
										+ cityname
										+ Gl
												.getContext()
												.getResources()
												.getString(
														R.string.please_wating),
								Toast.LENGTH_SHORT).show();
					WeatherUpdateService.startWeatherUpdate(true);
				}
			}
		}
	}
}
