/*
 * Turns raw weather values into display text and resources for the older screens by handing most
 * requests to the main version's helpers: ResProvider for units and formatting, UiUtil for icons
 * and Util for week names. Only the Beaufort level and the UV band are worked out here. The
 * background, describe and direction methods pass their input through or return a fixed drawable.
 * No method keeps state, so they may be called in any order.
 */
package com.dradenix.moweather.common;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;

/**
 * 天气显示工具
 * <p>
 * The older generation's weather text and icon helpers; units, icons and week names are the main
 * version's ({@link ResProvider}, {@link UiUtil}, {@link Util}).
 */
public class WeatherUtil {

    /** Upper bounds in m/s of the Beaufort levels 0 to 11; faster is level 12. */
    private static final float[] BEAUFORT = {0.3f, 1.6f, 3.4f, 5.5f, 8.0f, 10.8f, 13.9f, 17.2f,
            20.8f, 24.5f, 28.5f, 32.7f};

    /** One placeholder background for every weather (no background art). */
    public static int getBkgById(int weatherId) {
        return R.drawable.weather_bkg;
    }

    /** Symbol of the unit chosen for "unit_degree", "unit_speed", "unit_distance" or "unit_pressure". */
    public static String getUnit(String unitKey) {
        return ResProvider.getUnitValue(unitKey);
    }

    /** A value (°C, m/s, m) in the unit chosen for unitKey, as text. */
    public static String getValueOfUnit(String unitKey, double value) {
        // Speed keeps its fraction as a Double, while degrees, distance and pressure are rounded
        // to a whole Integer first. So 21.6 °C is passed on as 22, but 3.4 m/s stays 3.4.
        Object unitValue = "unit_speed".equals(unitKey) ? (Object) Double.valueOf(value)
                : Integer.valueOf((int) Math.round(value));
        return ResProvider.formatUnitValue(unitKey, unitValue);
    }

    /** Low (0–2), moderate (3–5), high (6–7), very high (8–10) or extreme (11 and up). */
    public static String getUvDescribe(int uvIndex) {
        String[] levels = Gl.Ct().getResources().getStringArray(R.array.uv_describe);
        // The bands are tested from low to high. For example, 6 fails the tests against 2 and 5
        // and stops at 7, giving index 2. The uv_describe array must hold at least five entries,
        // and a negative index falls into band 0.
        int level = uvIndex <= 2 ? 0 : uvIndex <= 5 ? 1 : uvIndex <= 7 ? 2 : uvIndex <= 10 ? 3 : 4;
        return levels[level];
    }

    /** The server already sends the description in the app's language. */
    public static String getWeatherDescribe(String describe) {
        return describe;
    }

    public static int getWeatherIcon(int weatherId) {
        return UiUtil.getWeatherIconByCode(weatherId);
    }

    /** 0 = Monday … 6 = Sunday. */
    public static String getWeekDescribe(int week) {
        return Util.getWeekName(week);
    }

    /** Wind as its Beaufort level, or the speed in the chosen unit. */
    public static String getWindDescribe(float speed) {
        // The level is passed as text together with the raw speed; formatSpeed decides which of
        // the two is shown.
        return ResProvider.formatSpeed(String.valueOf(getWindLevel(speed)), speed);
    }

    /** The server already sends the direction as text. */
    public static String getWindDirection(String direction) {
        return direction;
    }

    /** Beaufort level (0–12) of a wind speed in m/s. */
    public static int getWindLevel(float speed) {
        int level = 0;
        // Counts the bounds the speed reaches. For 5.0 m/s, the loop passes 0.3, 1.6 and 3.4 but
        // not 5.5, so it stops at level 3. A speed of 32.7 or more runs past the array and yields
        // 12, and a negative or NaN speed yields 0.
        while (level < BEAUFORT.length && speed >= BEAUFORT[level]) {
            level++;
        }
        return level;
    }

    /** After a change of display language the cities' texts are loaded again. */
    public static void resetResoures() {
        WeatherData.needCityInfoUpdate();
    }
}
