/*
 * Is a plain holder that SkinLoader fills with one widget layout. It holds the skin's header
 * values (name, author, engine version, resolution, widget type), the canvas size and mask
 * settings, and the lists of icons and texts to draw. Consumers read the public fields directly.
 * SkinUtil.createDrawBuffer uses canvasWidth and canvasHeight only when both are above zero;
 * otherwise it takes a default size from skinType. Both draw lists start empty rather than null,
 * so readers can loop over them without a null check.
 */
package com.dradenix.moweather.data.skin;

import java.util.ArrayList;
import java.util.List;

/**
 * 小部件皮肤的描述信息
 * <p>
 * One widget size of one skin for one screen resolution, as SkinLoader reads it from the
 * SingleScreenSetting element of a skin's setting.xml. The widget views draw the text and icon
 * lists onto a canvas of canvasWidth x canvasHeight.
 */
public class SkinInfo {

    /** 小部件类型 */
    public enum SkinType {
        /**
         * ST_UNKNOWN is the default of skinType; createDrawBuffer gives it the four-column,
         * two-row size, the same as ST_4x2.
         */
        ST_4x1, ST_4x2, ST_5x1, ST_5x2, ST_UNKNOWN
    }

    /** 屏幕分辨率 */
    public enum ScreenResolution {
        /** 240*400, which may borrow the 240*320 layouts (see SkinLoader) */
        SR_240_400
    }

    /** 可绘制文字的内容类型 */
    public enum TextContentType {
        /** 用户自定义文字 */
        CT_CUSTOM,
        /** 时间 */
        CT_TIME
    }

    /** 可绘制图片的内容类型 */
    public enum BitmapContentType {
        /** 自定义图片，文件名为customBitmapName */
        CT_CUSTOM,
        CT_TIME_HOUR_TENS,
        CT_TIME_HOUR_UNITS,
        CT_TIME_MINUTE_TENS,
        CT_TIME_MINUTE_UNITS,
        CT_TIME_COLON,
        CT_TIME_COLON_AUTO,
        CT_TIME_AMPM,
        CT_BACKGROUND,
        CT_BACKGROUND_MASK,
        /**
         * Three parallel families (ICON, ICON1, ICON2) follow. Each has 13 entries: the current
         * weather, two half-day slots, five day forecasts and five night forecasts.
         */
        CT_WEATHER_ICON_CURRENT,
        CT_WEATHER_ICON_FORECAST_00_12,
        CT_WEATHER_ICON_FORECAST_12_24,
        CT_WEATHER_ICON_FORECAST_DAY_1,
        CT_WEATHER_ICON_FORECAST_DAY_2,
        CT_WEATHER_ICON_FORECAST_DAY_3,
        CT_WEATHER_ICON_FORECAST_DAY_4,
        CT_WEATHER_ICON_FORECAST_DAY_5,
        CT_WEATHER_ICON_FORECAST_NIGHT_1,
        CT_WEATHER_ICON_FORECAST_NIGHT_2,
        CT_WEATHER_ICON_FORECAST_NIGHT_3,
        CT_WEATHER_ICON_FORECAST_NIGHT_4,
        CT_WEATHER_ICON_FORECAST_NIGHT_5,
        CT_WEATHER_ICON1_CURRENT,
        CT_WEATHER_ICON1_FORECAST_00_12,
        CT_WEATHER_ICON1_FORECAST_12_24,
        CT_WEATHER_ICON1_FORECAST_DAY_1,
        CT_WEATHER_ICON1_FORECAST_DAY_2,
        CT_WEATHER_ICON1_FORECAST_DAY_3,
        CT_WEATHER_ICON1_FORECAST_DAY_4,
        CT_WEATHER_ICON1_FORECAST_DAY_5,
        CT_WEATHER_ICON1_FORECAST_NIGHT_1,
        CT_WEATHER_ICON1_FORECAST_NIGHT_2,
        CT_WEATHER_ICON1_FORECAST_NIGHT_3,
        CT_WEATHER_ICON1_FORECAST_NIGHT_4,
        CT_WEATHER_ICON1_FORECAST_NIGHT_5,
        CT_WEATHER_ICON2_CURRENT,
        CT_WEATHER_ICON2_FORECAST_00_12,
        CT_WEATHER_ICON2_FORECAST_12_24,
        CT_WEATHER_ICON2_FORECAST_DAY_1,
        CT_WEATHER_ICON2_FORECAST_DAY_2,
        CT_WEATHER_ICON2_FORECAST_DAY_3,
        CT_WEATHER_ICON2_FORECAST_DAY_4,
        CT_WEATHER_ICON2_FORECAST_DAY_5,
        CT_WEATHER_ICON2_FORECAST_NIGHT_1,
        CT_WEATHER_ICON2_FORECAST_NIGHT_2,
        CT_WEATHER_ICON2_FORECAST_NIGHT_3,
        CT_WEATHER_ICON2_FORECAST_NIGHT_4,
        CT_WEATHER_ICON2_FORECAST_NIGHT_5
    }

    /** 皮肤名称 */
    public String skinName = "";

    /** 皮肤作者 */
    public String author = "";

    /** 皮肤引擎版本 */
    public float skinEnginVer = 5.0f;

    /** 适用的屏幕分辨率，例如 "480*800" */
    public String resolution = "";

    /** 小部件类型 */
    public SkinInfo.SkinType skinType = SkinInfo.SkinType.ST_UNKNOWN;

    /** 画布宽度，0表示按小部件类型的默认大小 */
    public int canvasWidth = 0;

    /** 画布高度，0表示按小部件类型的默认大小 */
    public int canvasHeight = 0;

    /** 默认遮罩透明度 (0-255) */
    public int defaultMaskAlpha = 0;

    /** 默认遮罩颜色 (RGB) */
    public int defaultMaskColor = 0;

    /** 是否使用颜色遮罩 */
    public boolean useColorMask = false;

    /** 是否使用原始背景 */
    public boolean useOrgBackground = false;

    /** 是否使用原始数字图标 */
    public boolean useOrgNumberIcon = false;

    /** 是否使用原始天气图标 */
    public boolean useOrgWeatherIcon = false;

    /** 需要绘制的图标 */
    public List<SkinDrawIconInfo> needDrawIconList = new ArrayList<SkinDrawIconInfo>();

    /** 需要绘制的文字 */
    public List<SkinDrawTextInfo> needDrawTextList = new ArrayList<SkinDrawTextInfo>();
}
