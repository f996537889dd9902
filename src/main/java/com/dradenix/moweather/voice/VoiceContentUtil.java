/*
 * Builds the voice forecast view for the current city from its weather detail list, choosing the
 * list entries by the current day index and whether it is still daytime on that day. During the
 * day the date row shows today with today's high and low; at night it shows tomorrow's date and
 * high with today's low. When the index is out of range, or the night case would need an entry
 * past index 6, the empty placeholder view is returned instead.
 */
package com.dradenix.moweather.voice;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

public class VoiceContentUtil {
    private static final String TAG = VoiceContentUtil.class.getSimpleName();

    /**
     * Inflated with no parent, so the caller attaches or shows it; it serves both the out-of-range
     * case and the late-night case below.
     */
    public static View getEmptyView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_no_voice_data, null);
    }
    /**
     * Builds the forecast view for the current city; falls back to the empty view
     * when the day index is outside 1..6 or it is night on day 5 or 6.
     */
    @SuppressWarnings("ResourceType")
    public static View createVoiceView(Context context) {
        View view = null;

        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());
        // The index is used directly as a position in mWeatherDayDetailInfoList, so only 1..6 is
        // accepted; for example, 0 or 7 go straight to the empty view.
        int dayIndex = Util.getCurrentDayIndex();
        if (dayIndex < 1 || dayIndex > 6) {
            view = VoiceContentUtil.getEmptyView(context);
        } else {
            // isDay chooses which entry supplies the date row and the day slot: the current entry
            // when true, the next entry when false.
            boolean isDay = UiUtil.isDaytimeOnDay(cityInfo, dayIndex);
            // At night the view reads the entry at dayIndex + 1, so day 5 or 6 at night would need
            // entry 6 or 7; this branch shows the empty view instead.
            if(dayIndex >= 5 && !isDay){
                view = VoiceContentUtil.getEmptyView(context);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.layout_voice_content, null);

                // The date row is inflated separately and added into this container in both
                // branches, so its text views are filled before or after addView on the same
                // objects.
                LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_voice_date);
                //current date
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_voice_date, null);
                TextView textViewDateCurr = (TextView) layout.findViewById(R.id.textView_date_curr);
                TextView textViewDate = (TextView) layout.findViewById(R.id.textView_date);
                TextView textViewWeek = (TextView) layout.findViewById(R.id.textView_week);

                //night
                TextView textViewForcastNigthDes = (TextView) view.findViewById(R.id.textView_forcecast_night_des);
                ImageView imageViewForecastNightIcon = (ImageView) view.findViewById(R.id.imageView_forecast_night_icon);
                //day
                TextView textViewForecastDayDes = (TextView) view.findViewById(R.id.textView_forcecast_day_des);
                ImageView imageViewForecastDayIcon = (ImageView) view.findViewById(R.id.imageView_forecast_day_icon);

                // The current entry supplies the low temperature and night icon in both branches;
                // only the day slot changes at night.
                WeatherDayDetailInfo dayInfo = cityInfo.mWeatherDayDetailInfoList.get(dayIndex);
                // These two strings are suffixes appended after the month part and the day part of
                // the split date.
                String month = context.getResources().getString(R.string.voice_month);
                String date = context.getResources().getString(R.string.voice_date);
                if (isDay) {
                    MojiLog.debug(TAG, "isDay");
                    textViewDateCurr.setText(context.getResources().getString(R.string.today) + ", ");
                    textViewWeek.setText(Util.getWeekName(dayInfo.mWeek) + ", ");
                    // mDate is split on "/" and parts 1 and 2 are used: "a/b/c" gives b + month
                    // suffix + c + date suffix; fewer than three parts leaves the date blank.
                    String[] split = dayInfo.mDate.split("/");
                    if (split.length < 3) {
                        textViewDate.setText("");
                    } else {
                        textViewDate.setText(split[1] + month + split[2] +date);
                    }
                    contentLayout.addView(layout);

                    // The boolean passed to getWeatherIcon is false for the night slot and true
                    // for the day slot, in both branches.
                    textViewForcastNigthDes.setText(dayInfo.mLowTemperature + "°C");
                    imageViewForecastNightIcon.setImageResource(UiUtil.getWeatherIcon(dayInfo.mLowWeatherIconId, false));
                    textViewForecastDayDes.setText(dayInfo.mHighTemperature + "°C");
                    imageViewForecastDayIcon.setImageResource(UiUtil.getWeatherIcon(dayInfo.mHighWeatherIconId, true));


                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    MojiLog.debug(TAG, "isNight");
                    // Reaching here requires dayIndex of 4 or less, so the next index is at most
                    // 5.
                    WeatherDayDetailInfo dayInfoNext = cityInfo.mWeatherDayDetailInfoList.get(dayIndex + 1);

                    textViewDateCurr.setText(context.getResources().getString(R.string.tomorrow) + ", ");
                    textViewWeek.setText(Util.getWeekName(dayInfoNext.mWeek) + ", ");
                    String[] split = dayInfoNext.mDate.split("/");
                    if (split.length < 3) {
                        textViewDate.setText("");
                    } else {
                        textViewDate.setText(split[1] + month + split[2] +date);
                    }

                    // At night the day slot shows the next entry's high while the night slot keeps
                    // the current entry's low, pairing tonight with tomorrow's daytime.
                    textViewForecastDayDes.setText(dayInfoNext.mHighTemperature + "°C");
                    imageViewForecastDayIcon.setImageResource(UiUtil.getWeatherIcon(dayInfoNext.mHighWeatherIconId, true));

                    textViewForcastNigthDes.setText(dayInfo.mLowTemperature + "°C");
                    imageViewForecastNightIcon.setImageResource(UiUtil.getWeatherIcon(dayInfo.mLowWeatherIconId, false));
                    contentLayout.addView(layout);



                    layout.setGravity(Gravity.CENTER_HORIZONTAL);

                }

                // Sets the inflated content view's minimum width to the screen width; the empty
                // view returned by the other branches gets no such width.
                view.setMinimumWidth(UiUtil.getScreenWidth());
            }
        }
        return view;
    }
}
