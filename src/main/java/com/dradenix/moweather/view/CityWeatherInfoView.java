/*
 * Fills a city's weather card with the alert banner and the air-quality panel from a
 * CityWeatherInfo. The constructor caches a few localized strings, and bindViews(View) looks up
 * the child views once. updateInfo must only be called after bindViews, because every update
 * method writes straight into those view fields. Each update shows or hides its panel from the
 * data, and picks a day or night background by checking whether the current time lies between the
 * day's sunrise and sunset.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherAlertInfo;
import com.dradenix.moweather.util.AlertUtil;
import com.dradenix.moweather.util.ResUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CityWeatherInfoView {
    private final String tag = CityWeatherInfoView.class.getSimpleName();
    private Context context;

    private RelativeLayout alertRoot;
    private LinearLayout alertLayout;
    private ImageView alertIcon;
    private ImageView alertIconRes;
    private TextView alertDesc;
    private TextView alertTitle;

    private LinearLayout pmLayout;
    private ImageView aqiIcon;
    private TextView aqiData;
    private TextView aqiLevelDesc;

    private TextView publicTime;

    /**
     * Resource strings are read once here, so later changes to the context's resources are not
     * reflected in these cached values.
     */
    public CityWeatherInfoView(Context context) {
        this.context = context;
        todayText = context.getResources().getString(R.string.today);
        voiceLevelText = context.getResources().getString(R.string.voice_level);
        humidityText = context.getResources().getString(R.string.humidity);
        percentSign = context.getResources().getString(R.string.percent_sign);
    }

    /**
     * Each cast assumes the layout type shown, so a view of another type under one of these ids
     * throws ClassCastException. An id missing from the layout leaves its field null.
     */
    public void bindViews(View root) {
        alertRoot = (RelativeLayout) root.findViewById(R.id.rl_alert);
        alertLayout = (LinearLayout) root.findViewById(R.id.cityview_alert);
        alertIcon = (ImageView) root.findViewById(R.id.cityview_alert_icon);
        alertIconRes = (ImageView) root.findViewById(R.id.cityview_alert_icon_res);
        alertDesc = (TextView) root.findViewById(R.id.cityview_alert_des);
        alertTitle = (TextView) root.findViewById(R.id.cityview_alert_alert);

        pmLayout = (LinearLayout) root.findViewById(R.id.cityview_pm);
        aqiIcon = (ImageView) root.findViewById(R.id.aqi_icon);
        aqiData = (TextView) root.findViewById(R.id.aqi_data);
        aqiLevelDesc = (TextView) root.findViewById(R.id.aqi_level_desc);

        publicTime = (TextView) root.findViewById(R.id.tv_public_time);
    }

    /**
     * The three steps run in a fixed order. The day-detail list must be non-null, and the solar
     * date is only touched when that list has at least one entry.
     */
    public void updateInfo(CityWeatherInfo cityWeatherInfo) {
        if (cityWeatherInfo.mWeatherDayDetailInfoList.size() > 0) {
            trimSolarDate(cityWeatherInfo);
        }
        updateAlert(cityWeatherInfo);
        updatePm(cityWeatherInfo);
    }

    private void updatePm(CityWeatherInfo cityWeatherInfo) {
        int aqiValue = cityWeatherInfo.mPMInfo.mQualityIndex;// 空气质量
        // A quality index of zero or below means there is no air data, so the whole panel is
        // hidden; any positive value shows it.
        if (aqiValue > 0) {
            pmLayout.setVisibility(View.VISIBLE);
            Date sunRise = new Date(cityWeatherInfo.mWeatherMainInfo.mSunRise);
            Date sunSet = new Date(cityWeatherInfo.mWeatherMainInfo.mSunSet);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone));
            // Day means strictly between sunrise and sunset in milliseconds. With sunrise at 06:00
            // and sunset at 18:00, 12:00 picks the day selector, while exactly 06:00 or 19:00
            // picks the night one.
            if (sunRise != null && cal.getTimeInMillis() > sunRise.getTime() && cal.getTimeInMillis() < sunSet.getTime()) {
                pmLayout.setBackgroundResource(R.drawable.aqi_press_selector);
            } else {
                pmLayout.setBackgroundResource(R.drawable.aqi_night_press_selector);
            }
            if (aqiIcon != null) {
                // The grade string must parse as an integer. A non-numeric grade throws
                // NumberFormatException here, and the text fields below are then left unfilled.
                aqiIcon.setImageDrawable(getAqiIcon(Integer.parseInt(cityWeatherInfo.mPMInfo.mAqiGrade)));
            }
            // The description's width decides the layout. It is measured with a paint at 15 ×
            // density pixels (30 px at density 2). Text narrower than the reference label shares a
            // line with the number; text as wide or wider gets its own view.
            Paint lengthPaint = new Paint();
            lengthPaint.setTextSize(15 * ResUtil.getDensity());
            if (lengthPaint.measureText(cityWeatherInfo.mPMInfo.mQualityDescribe) < lengthPaint.measureText("良好")) {
                aqiLevelDesc.setVisibility(View.GONE);
                aqiData.setText(aqiValue + " " + cityWeatherInfo.mPMInfo.mQualityDescribe);
                // On the shared line the text gets a top padding of 2 × density, rounded (3 px at
                // density 1.5). The other branch resets the padding to zero, so a reused view does
                // not keep the old offset.
                aqiData.setPadding(0, Math.round(2 * ResUtil.getDensity()), 0, 0);
            } else {
                aqiData.setText(aqiValue + "");
                aqiData.setPadding(0, 0, 0, 0);
                aqiLevelDesc.setVisibility(View.VISIBLE);
                aqiLevelDesc.setText(cityWeatherInfo.mPMInfo.mQualityDescribe);
            }
        } else {
            pmLayout.setVisibility(View.GONE);
        }
    }

    // Maps the AQI grade to its colored icon
    private Drawable getAqiIcon(float aqiValue) {
        // Grades 1 to 7 map in order to green, yellow, orange, red, purple, maroon and light
        // green. Any other value, including 0 or 8, falls through to brown.
        return aqiValue == 1.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_green) : aqiValue == 2.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_yellow)
                : aqiValue == 3.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_orange) : aqiValue == 4.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_red)
                        : aqiValue == 5.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_purple) : aqiValue == 6.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_maroon)
                                : aqiValue == 7.0f ? ResUtil.getDrawableById(R.drawable.aqi_icon_light_green) : ResUtil.getDrawableById(R.drawable.aqi_icon_brown);
    }

    private void trimSolarDate(CityWeatherInfo cityWeatherInfo) {
        String solarDate = cityWeatherInfo.mWeatherMainInfo.mSolarUpdateDate;
        if (solarDate != null && solarDate.length() > 5) {
            solarDate = solarDate.substring(5);
        }
    }

    private String todayText;

    private String humidityText;

    private String percentSign;

    private String voiceLevelText;

    private void updateAlert(CityWeatherInfo cityWeatherInfo) {
        // Only the first alert in the list supplies the icons. The colored icon is looked up from
        // the alert's description, and the inner icon from its numeric icon id, which must parse
        // as an integer.
        if (cityWeatherInfo.mWeatherAlertInfoList.size() > 0) {
            alertLayout.setVisibility(View.VISIBLE);
            Date sunRise = new Date(cityWeatherInfo.mWeatherMainInfo.mSunRise);
            Date sunSet = new Date(cityWeatherInfo.mWeatherMainInfo.mSunSet);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone));
            if (sunRise != null && cal.getTimeInMillis() > sunRise.getTime() && cal.getTimeInMillis() < sunSet.getTime()) {
                alertLayout.setBackgroundResource(R.drawable.aqi_press_selector);
            } else {
                alertLayout.setBackgroundResource(R.drawable.aqi_night_press_selector);
            }
            // The outer container is made visible here but never hidden in this method; an empty
            // list only hides alertLayout.
            alertRoot.setVisibility(View.VISIBLE);
            int count = cityWeatherInfo.mWeatherAlertInfoList.size();
            if (count == 1) {
                WeatherAlertInfo weatherAlertInfo = cityWeatherInfo.mWeatherAlertInfoList.get(0);
                AlertUtil.AlertInfo alertInfo = AlertUtil.getAlertInfo(weatherAlertInfo.mAlertDescription);
                alertIcon.setImageResource(alertInfo.colorIcon);
                AlertUtil.AlertInfo iconInfo = AlertUtil.getAlertInfo(Integer.parseInt(weatherAlertInfo.mAlertIconId));
                alertIconRes.setImageResource(iconInfo.defIcon);
                String desc = weatherAlertInfo.mOutDesc;
                // A single alert shows its own description text.
                alertDesc.setText(desc);
            } else {
                WeatherAlertInfo weatherAlertInfo = cityWeatherInfo.mWeatherAlertInfoList.get(0);
                AlertUtil.AlertInfo alertInfo = AlertUtil.getAlertInfo(weatherAlertInfo.mAlertDescription);
                alertIcon.setImageResource(alertInfo.colorIcon);
                AlertUtil.AlertInfo iconInfo = AlertUtil.getAlertInfo(Integer.parseInt(weatherAlertInfo.mAlertIconId));
                alertIconRes.setImageResource(iconInfo.defIcon);
                // With several alerts the text is the count, then a counter character, then the
                // alert label. Three alerts give "3个" followed by that label.
                alertDesc.setText(count + "个" + ResUtil.getStringById(R.string.alert));
            }
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }
}
