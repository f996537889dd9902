/*
 * Shows a dimmed overlay with current conditions for the current city slot: temperature as digit
 * images, description, tip text, feels-like, humidity, wind, UV and pressure. initAttributes sets
 * the background and layout, initViews finds the views, and initData loads the city info and fills
 * them, so updateViews needs the views to be found first. A touch release or Back closes the
 * screen with a fade animation.
 */
package com.dradenix.moweather.activity.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResProvider;

import java.util.Arrays;
import java.util.List;

/**
 * 今日天气详情页
 *
 */
public class TodayDetailActivity extends BaseFragmentActivity {

	private ImageView tempMinus;
	private ImageView tempHundred;
	private ImageView tempDecade;
	private ImageView tempOne;
	private ImageView tempUnit;

	private CityWeatherInfo cityInfo = null;

	private TextView weatherDesc;
	private TextView realFeelDesc;
	private TextView realFeel;
	private TextView humidity;
	private TextView wind;
	private TextView uv;
	private TextView pressure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both close paths, touch release and Back, go through here and so both use the fade
	 * animations.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Any finger release anywhere on the screen closes the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction()) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void initAttributes() {
		this.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black_85p));
		setContentView(R.layout.activity_today_detail);
	}

	@Override
	protected void initViews() {
		tempMinus = (ImageView) findViewById(R.id.temp_minus);
		tempHundred = (ImageView) findViewById(R.id.temp_hundred);
		tempDecade = (ImageView) findViewById(R.id.temp_decade);
		tempOne = (ImageView) findViewById(R.id.temp_one);
		tempUnit = (ImageView) findViewById(R.id.temp_unit);

		weatherDesc = (TextView) findViewById(R.id.weather_now_desc);
		realFeelDesc = (TextView) findViewById(R.id.weather_now_realfeel_desc);
		realFeel = (TextView) findViewById(R.id.weather_now_realfeel);
		humidity = (TextView) findViewById(R.id.weather_now_humidity);
		wind = (TextView) findViewById(R.id.weather_now_wind);
		uv = (TextView) findViewById(R.id.weather_now_uv);
		pressure = (TextView) findViewById(R.id.weather_now_pressure);

	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
		updateViews();
	}

	/**
	 * All temperature images are hidden first, so digits left over from an earlier, longer value
	 * cannot stay visible.
	 */
	private void updateViews() {
		tempOne.setVisibility(View.GONE);
		tempDecade.setVisibility(View.GONE);
		tempHundred.setVisibility(View.GONE);
		tempMinus.setVisibility(View.GONE);
		tempUnit.setVisibility(View.GONE);

		// A value of -100 means no temperature; then the minus image and the minus drawable in the
		// ones slot are shown.
		if (cityInfo.mWeatherMainInfo.mCurrentTemperature != -100) {
			String str = ResProvider.formatUnitValue("unit_degree", cityInfo.mWeatherMainInfo.mCurrentTemperature)
					+ "";
			// 从个位开始逐位显示温度数字图片
			for (int i = str.length() - 1; i >= 0; i--) {

				char ch = str.charAt(i);
				// Digits map to slots by their distance from the end; for "-12", '2' fills the
				// ones slot, '1' the tens slot and '-' shows the minus image, and only three digit
				// slots exist.
				if (ch >= '0' && ch <= '9') {
					if (i == str.length() - 1) {
						tempOne.setVisibility(View.VISIBLE);
						// The drawable name is "t" plus the digit, for example "t7"; getIdentifier
						// returns 0 when no such drawable exists.
						int id = getResources().getIdentifier("t" + ch, "drawable", getPackageName());
						tempOne.setImageResource(id);
					} else if (i == str.length() - 2) {
						tempDecade.setVisibility(View.VISIBLE);
						int id = getResources().getIdentifier("t" + ch, "drawable", getPackageName());
						tempDecade.setImageResource(id);
					} else if (i == str.length() - 3) {
						tempHundred.setVisibility(View.VISIBLE);
						int id = getResources().getIdentifier("t" + ch, "drawable", getPackageName());
						tempHundred.setImageResource(id);
					}
				}
				if (ch == '-') {
					tempMinus.setVisibility(View.VISIBLE);
				}
			}

		} else {
			tempMinus.setVisibility(View.VISIBLE);
			tempOne.setVisibility(View.VISIBLE);
			tempOne.setImageResource(R.drawable.minus);
		}
		tempUnit.setVisibility(View.VISIBLE);
		tempUnit.setImageResource(R.drawable.centigrade);


		weatherDesc.setText(cityInfo.mWeatherMainInfo.mWeatherDescription);

		// The tip text is split on "||" and the second part is shown, so "a||b" shows "b"; with
		// fewer than two parts the exception is printed and the view keeps its layout text.
		if (!"".equals(cityInfo.mWeatherMainInfo.mTips.trim())) {
			try {
				String[] split = cityInfo.mWeatherMainInfo.mTips.split("\\|\\|");
				realFeelDesc.setText(split[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			realFeelDesc.setVisibility(View.GONE);
		}
		// Integer.parseInt throws on a blank or non-numeric value, which is then shown as "--".
		try {
			// Integer.parseInt throws on a blank or non-numeric value, and "--" is shown instead.
			realFeel.setText(ResProvider.formatUnitValue("unit_degree", Integer.parseInt(cityInfo.mWeatherMainInfo.mRealFeel))
					+ " " + ResProvider.getUnitValue("unit_degree"));
		} catch (NumberFormatException e) {
			realFeel.setText("--");
		}
		// The cast drops any fraction, so 56.8 would show as 56.
		humidity.setText((int)cityInfo.mWeatherMainInfo.mHumidity + " " + getString(R.string.percent_sign));
		String strSpeedUnit = Gl.getUnitSymbol(UnitActivity.UnitType.Speed.name());

		List<String> listSpeedUnit = Arrays.asList(Gl.getAppContext().getResources().getStringArray(R.array.units_speed_symbol));
		// If the chosen speed symbol is first in units_speed_symbol, the wind level is shown; any
		// other listed symbol shows the formatted wind speed, and an unlisted symbol leaves the
		// wind text unchanged.
		if (listSpeedUnit.contains(strSpeedUnit)) {
			if (listSpeedUnit.indexOf(strSpeedUnit) == 0) {
				wind.setText(cityInfo.mWeatherMainInfo.mWindDirection + " " + cityInfo.mWeatherMainInfo.mWindLevel + ResProvider.getUnitValue("unit_speed"));

			} else {
				wind.setText(cityInfo.mWeatherMainInfo.mWindDirection + " "
						+ ResProvider.formatUnitValue("unit_speed", Double.valueOf(cityInfo.mWeatherMainInfo.mWindSpeeds))
						+ ResProvider.getUnitValue("unit_speed"));
			}
		}
		uv.setText(dashIfEmpty(cityInfo.mWeatherMainInfo.mUV));
		try {
			// A pressure value that does not parse as an integer is shown as "--".
			pressure.setText(ResProvider.formatUnitValue("unit_pressure", Integer.parseInt(cityInfo.mWeatherMainInfo.mAirPressure))
					+ " " + ResProvider.getUnitValue("unit_pressure"));
		} catch (NumberFormatException e) {
			pressure.setText("--");
		}
	}

	/**
	 * Only an exactly empty string becomes "--"; whitespace is returned unchanged.
	 */
	private String dashIfEmpty(String input) {
		return "".equals(input) ? "--" : input;
	}
}
