/*
 * Each instance wraps one widget id. updateWidget takes a class-wide lock and calls
 * createRemoteViews, which chooses the built-in face or a downloaded skin and draws into the
 * size's shared buffer. The views then go to the subclass's buildRemoteViews for click targets.
 * loadSkin reads a downloaded skin lazily and keeps it through applySkin; its pictures and fonts
 * are cached in static maps keyed per size, and a skin that failed is remembered so it is not read
 * again every minute. The built-in face is laid out in proportion to the buffer, while a skin's
 * coordinates are scaled onto it through the canvas.
 */
package com.dradenix.moweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinDrawIconInfo;
import com.dradenix.moweather.data.skin.SkinDrawTextInfo;
import com.dradenix.moweather.data.skin.SkinInfo;
import com.dradenix.moweather.data.skin.SkinLoader;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 小部件视图基类
 * <p>
 * Builds the RemoteViews of one placed widget of one size and hands them to the launcher. The
 * widget face is drawn into the size's draw buffer, which the image view ImageViewWidget of the
 * layout shows:
 * <ul>
 * <li>built-in skin "ORG": the original layout, whose image view ImageViewBackground holds the
 * background picture (getBackgroundResource); clock, weather icon and texts are drawn from the
 * app's own pictures (org3_*).</li>
 * <li>any other skin: the pictures and texts that the skin's setting.xml lists for this screen
 * resolution and size (read by SkinLoader) are drawn onto the skin's canvas, background
 * included. A skin that cannot be read falls back to the built-in face.</li>
 * </ul>
 * Skin pictures are files of the skin folder. A time digit is FileName + digit + ".png" (e.g.
 * FileName "n" gives n0.png … n9.png), AM/PM is FileName + "am.png"/"pm.png", a weather icon is
 * FileName + icon index + ".png" (UiUtil.getWeatherIconIndex); the skin's use-original flags take
 * the app's pictures instead. A text's TextKey is shown as it is, with {city}, {temp}, {high},
 * {low}, {weather}, {wind}, {humidity}, {date}, {week} and {update} replaced by the current
 * city's values. Background options (Gl.getWidgetBackground, Gl.getOrgWidgetBackground): 0 as
 * the skin has it, 1 half transparent, 2 (or the transparent flag) no background.
 */
public abstract class AbstractWidgetRemoteViews {

    private static final String TAG = "AbstractWidgetRemoteViews";

    /** 内置皮肤 */
    private static final String ORG_SKIN = "ORG";

    /** Prefix of the old built-in skins kept in the internal skin directory */
    private static final String INTERNAL_SKIN_PREFIX = "ORGF";

    /** Temperatures that mean "no value" (current, high, low), as the parser stores them */
    private static final int NO_CURRENT_TEMPERATURE = -100;
    private static final int NO_HIGH_TEMPERATURE = 100;
    private static final int NO_LOW_TEMPERATURE = -274;

    /** 内置皮肤的时间数字 */
    private static final int[] ORG_DIGITS = { R.drawable.org3_nw0, R.drawable.org3_nw1, R.drawable.org3_nw2,
            R.drawable.org3_nw3, R.drawable.org3_nw4, R.drawable.org3_nw5, R.drawable.org3_nw6, R.drawable.org3_nw7,
            R.drawable.org3_nw8, R.drawable.org3_nw9 };

    /**
     * Decoded skin pictures and loaded skin fonts of every size, keyed by the size's keys
     * (getWidgetKey, getBackgroundKey, getTextKey) and the file name. Emptied for a size when its
     * skin is loaded again.
     */
    private static final HashMap<String, Bitmap> sPictures = new HashMap<String, Bitmap>();
    private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

    /** Skin that could not be read, per size (getWidgetKey): not tried again until a forced update */
    private static final HashMap<String, String> sFailedSkins = new HashMap<String, String>();

    protected final Context context;

    /** appWidgetId of the widget this instance builds */
    protected final String widgetId;

    public AbstractWidgetRemoteViews(Context context, String appWidgetId) {
        this.context = context;
        this.widgetId = appWidgetId;
    }

    /** 小部件皮肤类型 */
    protected abstract SkinInfo.SkinType getSkinType();

    /** Background picture of the built-in skin for the current temperature */
    protected abstract int getBackgroundResource(int temperature);

    /** Background picture file of a skin whose background entry names no file */
    protected abstract String getBackgroundImageName();

    /** Layout for downloaded skins */
    protected abstract int getLayoutId();

    /** Layout for the built-in skin */
    protected abstract int getOriginalLayoutId();

    /** Key of this size's decoded skin pictures */
    protected abstract String getWidgetKey();

    /** Key of this size's decoded background and mask pictures */
    protected abstract String getBackgroundKey();

    /** Key of this size's skin fonts */
    protected abstract String getTextKey();

    /** Picture shown while the widget is being drawn the first time or cannot be drawn */
    protected abstract int getLoadingBackgroundResId();

    /** The size's bitmap to draw into, cleared */
    protected abstract Bitmap getDrawBuffer();

    /** Loaded skin of this size, null until it is loaded */
    protected abstract SkinInfo getSkinInfo();

    /** Keeps the loaded skin of this size */
    protected abstract void applySkin(SkinInfo skinInfo);

    /**
     * Sets the hot areas and messages of the views. isAddToStartUp: the widget shows its loading
     * face; isNeedUpdateMessage: the views show the current city's weather.
     */
    protected abstract RemoteViews buildRemoteViews(Context context, RemoteViews remoteViews,
            boolean isAddToStartUp, boolean isNeedUpdateMessage);

    /**
     * Draws the widget and hands it to the launcher. isAddToStartUp: the widget was just placed or
     * the launcher asked for it; it shows the loading face at once, the real face follows with the
     * next call. isForce: a skin that could not be read is tried again.
     */
    public void updateWidget(AppWidgetManager manager, boolean isAddToStartUp, boolean isForce) {
        int id;
        try {
            // A non-numeric id is logged and the widget is left as it is.
            id = Integer.parseInt(widgetId);
        } catch (NumberFormatException e) {
            MojiLog.warn(TAG, "updateWidget: bad widget id " + widgetId);
            return;
        }
        // The draw buffer of a size is shared: each widget is drawn and handed over in turn
        synchronized (AbstractWidgetRemoteViews.class) {
            manager.updateAppWidget(id, createRemoteViews(isAddToStartUp, isForce));
        }
    }

    private RemoteViews createRemoteViews(boolean isAddToStartUp, boolean isForce) {
        // city may be null; hasWeather and each drawing method check for that.
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        SkinInfo skin = null;
        boolean original = ORG_SKIN.equals(Gl.getWidgetSkin());
        // The loading pass never reads a skin, so a new widget shows something without waiting on
        // skin files. A skin that cannot be loaded switches to the built-in path here.
        if (!original && !isAddToStartUp) {
            skin = loadSkin(isForce);
            original = skin == null;
        }
        // The layout and the drawing follow the same condition: original picks the layout here and
        // skin == null picks the drawing below, and on a drawing pass the two always agree.
        RemoteViews views = new RemoteViews(context.getPackageName(), original ? getOriginalLayoutId() : getLayoutId());
        if (original) {
            // Set on the loading pass and the drawn pass alike, because the built-in layout shows
            // its background in a separate view.
            setOriginalBackground(views, city);
        }
        if (isAddToStartUp) {
            views.setImageViewResource(R.id.ImageViewWidget, getLoadingBackgroundResId());
            views.setTextViewText(R.id.TextViewMessage, context.getString(R.string.loading));
        } else {
            try {
                // The buffer arrives cleared, so nothing from the previous widget or minute shows
                // through.
                Bitmap buffer = getDrawBuffer();
                Canvas canvas = new Canvas(buffer);
                // The filter adds anti-aliasing and bitmap filtering to every paint used on this
                // canvas, including the drawables' own paints.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                if (skin == null) {
                    drawOriginal(canvas, buffer.getWidth(), buffer.getHeight(), city);
                } else {
                    drawSkin(canvas, buffer, skin, city);
                }
                views.setImageViewBitmap(R.id.ImageViewWidget, buffer);
                // the face is a picture: screen readers get its weather as text
                views.setContentDescription(R.id.ImageViewWidget, describe(city));
            } catch (OutOfMemoryError e) {
                MojiLog.error(TAG, "widget " + widgetId + " not drawn", e);
                clearCaches();
                views.setImageViewResource(R.id.ImageViewWidget, getLoadingBackgroundResId());
            }
        }
        // The views get their hot areas and messages on both passes; the last flag is always the
        // opposite of isAddToStartUp.
        return buildRemoteViews(context, views, isAddToStartUp, !isAddToStartUp);
    }

    /**
     * The size's skin, loaded from the skin folder the first time after it was applied. Null for a
     * skin without a face of this size for this screen, or one that cannot be read.
     */
    private SkinInfo loadSkin(boolean isForce) {
        // Once applied, the skin is reused, so files are read only on the first draw after the
        // subclass has none.
        SkinInfo skin = getSkinInfo();
        if (skin != null) {
            return skin;
        }
        String config = Gl.getWidgetSkin();
        synchronized (sFailedSkins) {
            // A forced update forgets the failure so the skin is read again. Otherwise a skin that
            // already failed for this size under the same name returns null at once, so a broken
            // skin is not read every minute.
            if (isForce) {
                sFailedSkins.remove(getWidgetKey());
            } else if (config.equals(sFailedSkins.get(getWidgetKey()))) {
                return null;
            }
        }
        // Any exception from loading is logged and treated like a skin without a face of this
        // size.
        try {
            SkinLoader loader = new SkinLoader();
            loader.loadSkinConfiguredFile(context, config, Gl.getScreenResolution());
            skin = loader.getCurrentSkin(null, getSkinType());
        } catch (Exception e) {
            MojiLog.error(TAG, "loadSkin " + config, e);
        }
        if (skin == null) {
            MojiLog.warn(TAG, "skin " + config + " has no " + getSkinType() + " face for " + Gl.getScreenResolution());
            synchronized (sFailedSkins) {
                // The skin name is stored rather than a flag, so choosing a different skin later
                // makes the check above miss and the new skin is tried.
                sFailedSkins.put(getWidgetKey(), config);
            }
            return null;
        }
        // Pictures cached for this size belong to the previous skin; dropping them before
        // applySkin keeps two skins' files from mixing.
        clearCaches();
        applySkin(skin);
        return skin;
    }

    /** Drops this size's decoded pictures and fonts */
    private void clearCaches() {
        // Both maps are guarded by the sPictures lock, here and in skinPicture and font.
        synchronized (sPictures) {
            Iterator<String> keys = sPictures.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // The trailing slash keeps keys of another size that merely start with this size's
                // key from being removed.
                if (key.startsWith(getWidgetKey() + "/") || key.startsWith(getBackgroundKey() + "/")) {
                    keys.remove();
                }
            }
            keys = sFonts.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(getTextKey() + "/")) {
                    keys.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------ built-in skin

    private void setOriginalBackground(RemoteViews views, CityWeatherInfo city) {
        int option = Gl.getOrgWidgetBackground();
        // Option 2 or the global transparent flag hides the image view, and no picture is set.
        if (option == 2 || Gl.isTransparentBackground()) {
            views.setViewVisibility(R.id.ImageViewBackground, View.INVISIBLE);
            return;
        }
        // Without weather data, 0 is passed to choose the background.
        int temperature = hasWeather(city) ? city.mWeatherMainInfo.mCurrentTemperature : 0;
        views.setViewVisibility(R.id.ImageViewBackground, View.VISIBLE);
        views.setImageViewResource(R.id.ImageViewBackground, getBackgroundResource(temperature));
        // Alpha 128 of 255 is the half-transparent option. It is set on every draw, so going back
        // to option 0 restores full opacity.
        views.setInt(R.id.ImageViewBackground, "setImageAlpha", option == 1 ? 128 : 255);
    }

    /**
     * Built-in face. One row (4x1, 5x1): clock on the left, weather on the right. Two rows: clock
     * on top; city and date, weather icon, temperatures below, under the areas that change the
     * city, open the app and update.
     */
    private void drawOriginal(Canvas canvas, int width, int height, CityWeatherInfo city) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(2f, 1f, 1f, 0x80000000);
        SkinInfo.SkinType type = getSkinType();
        if (type == SkinInfo.SkinType.ST_4x1 || type == SkinInfo.SkinType.ST_5x1) {
            // The clock gets 9/20 of the width: 400 px gives a 180 px clock and 220 px of weather.
            int clockWidth = width * 9 / 20;
            drawOriginalClock(canvas, new Rect(0, 0, clockWidth, height), paint);
            drawOriginalWeather(canvas, new Rect(clockWidth, 0, width, height), city, paint, true);
        } else {
            int middle = height / 2;
            drawOriginalClock(canvas, new Rect(0, 0, width, middle), paint);
            // The divider spans the width less 1/20 on each side and is at least 1 px tall.
            drawResource(canvas, R.drawable.org3_widget_divideline,
                    new Rect(width / 20, middle, width - width / 20, middle + Math.max(1, height / 100)));
            drawOriginalWeather(canvas, new Rect(0, middle, width, height), city, paint, false);
        }
    }

    private void drawOriginalClock(Canvas canvas, Rect area, Paint paint) {
        Calendar now = Calendar.getInstance();
        SkinUtil.TimeInfo timeInfo = new SkinUtil.TimeInfo(context);
        int hour = hour(now, timeInfo);
        int minute = now.get(Calendar.MINUTE);
        // hour is 1..12 or 0..23, so hour / 10 is 0..2 and every index into ORG_DIGITS falls in
        // 0..9.
        int[] pictures = { ORG_DIGITS[hour / 10], ORG_DIGITS[hour % 10], R.drawable.org3_widget_colon,
                ORG_DIGITS[minute / 10], ORG_DIGITS[minute % 10] };
        int digitHeight = area.height() * 3 / 5;
        int[] widths = new int[pictures.length];
        int total = 0;
        for (int i = 0; i < pictures.length; i++) {
            Drawable drawable = drawable(pictures[i]);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Each picture keeps its aspect ratio at digitHeight; a drawable without an intrinsic
            // size gets half the height as its width.
            widths[i] = w > 0 && h > 0 ? w * digitHeight / h : digitHeight / 2;
            total += widths[i];
        }
        // wide digits are made smaller so the clock, AM/PM included, stays inside its area
        int room = area.width() * 4 / 5;
        if (total > room) {
            // The height and all widths shrink by the same room/total ratio, so the aspect ratios
            // stay; a total of 300 in a room of 240 shrinks each by 4/5.
            digitHeight = digitHeight * room / total;
            int scaled = 0;
            for (int i = 0; i < widths.length; i++) {
                widths[i] = widths[i] * room / total;
                scaled += widths[i];
            }
            total = scaled;
        }
        int x = area.centerX() - total / 2;
        int top = area.centerY() - digitHeight / 2;
        // The plates reach pad, 1/12 of the digit height, beyond the digits on every side.
        int pad = digitHeight / 12;
        // plates behind the hours and the minutes
        int minuteLeft = x + widths[0] + widths[1] + widths[2];
        drawResource(canvas, R.drawable.org3_time_mask_pt,
                new Rect(x - pad, top - pad, x + widths[0] + widths[1] + pad, top + digitHeight + pad));
        drawResource(canvas, R.drawable.org3_time_mask_pt,
                new Rect(minuteLeft - pad, top - pad, minuteLeft + widths[3] + widths[4] + pad, top + digitHeight + pad));
        for (int i = 0; i < pictures.length; i++) {
            drawResource(canvas, pictures[i], new Rect(x, top, x + widths[i], top + digitHeight));
            x += widths[i];
        }
        if (!timeInfo.is24HourFormat) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(digitHeight / 4f);
            // Drawn right of the last digit after a gap of two pads, with its baseline on the
            // bottom of the digits.
            canvas.drawText(timeInfo.isPM ? "PM" : "AM", x + pad * 2, top + digitHeight, paint);
        }
    }

    private void drawOriginalWeather(Canvas canvas, Rect area, CityWeatherInfo city, Paint paint, boolean oneRow) {
        int h = area.height();
        // With no city set, only a centred prompt is drawn.
        if (city == null || city.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(h / 5f);
            canvas.drawText(context.getString(R.string.msg_setwidget), area.centerX(), area.centerY() + h / 15f, paint);
            return;
        }
        WeatherMainInfo main = city.mWeatherMainInfo;
        boolean hasData = hasWeather(city);
        // Without data the temperature is "--" and the range is empty; with data, a single missing
        // value still shows "--" through its no-value mark.
        String temperature = hasData ? degrees(main.mCurrentTemperature, NO_CURRENT_TEMPERATURE) : "--";
        String range = hasData ? degrees(main.mLowTemperature, NO_LOW_TEMPERATURE) + " ~ "
                + degrees(main.mHighTemperature, NO_HIGH_TEMPERATURE) : "";
        // Without data the state line says an update is running, or asks the user to update.
        String state = hasData ? main.mWeatherDescription : context.getString(
                city.mShowType == CityWeatherInfo.ShowType.ST_UPDATING ? R.string.weather_updating
                        : R.string.notification_enter_update);
        // Icon 0 is never drawn, because drawResource is called only when hasData is true.
        int icon = hasData ? UiUtil.getOrg3WeatherIcon(main.mWeatherId, UiUtil.isDaytime(city)) : 0;
        paint.setTextAlign(Paint.Align.LEFT);
        if (oneRow) {
            int iconSize = h * 3 / 5;
            int left = area.left + h / 10;
            if (hasData) {
                drawResource(canvas, icon, new Rect(left, area.centerY() - iconSize / 2, left + iconSize, area.centerY() + iconSize / 2));
            }
            int textLeft = left + iconSize + h / 10;
            paint.setTextSize(h / 4f);
            canvas.drawText(city.mCityName + "  " + temperature, textLeft, area.top + h * 9 / 20, paint);
            paint.setTextSize(h / 6f);
            canvas.drawText(state + "  " + range, textLeft, area.top + h * 3 / 4, paint);
            return;
        }
        // The two-row layout uses thirds: city and date on the left, icon and state in the centre,
        // temperatures on the right, each inset by a sixth of a third.
        int third = area.width() / 3;
        int margin = third / 6;
        paint.setTextSize(h / 5f);
        canvas.drawText(city.mCityName, area.left + margin, area.top + h * 2 / 5, paint);
        paint.setTextSize(h / 7f);
        canvas.drawText(date(Calendar.getInstance().getTimeInMillis()), area.left + margin, area.top + h * 7 / 10, paint);
        int iconSize = h * 3 / 5;
        int iconLeft = area.centerX() - iconSize / 2;
        if (hasData) {
            drawResource(canvas, icon, new Rect(iconLeft, area.top + h / 20, iconLeft + iconSize, area.top + h / 20 + iconSize));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(state, area.centerX(), area.top + h * 9 / 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(h / 4f);
        canvas.drawText(temperature, area.right - margin, area.top + h * 2 / 5, paint);
        paint.setTextSize(h / 7f);
        canvas.drawText(range, area.right - margin, area.top + h * 7 / 10, paint);
    }

    /** What the face shows, as one line: city, weather, temperature and range */
    private String describe(CityWeatherInfo city) {
        // Follows the same cases as drawOriginalWeather, so the spoken text matches the face.
        if (city == null || city.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
            return context.getString(R.string.msg_setwidget);
        }
        if (!hasWeather(city)) {
            return city.mCityName + ", " + context.getString(city.mShowType == CityWeatherInfo.ShowType.ST_UPDATING
                    ? R.string.weather_updating : R.string.notification_enter_update);
        }
        WeatherMainInfo main = city.mWeatherMainInfo;
        return city.mCityName + ", " + main.mWeatherDescription + ", "
                + degrees(main.mCurrentTemperature, NO_CURRENT_TEMPERATURE) + ", "
                + degrees(main.mLowTemperature, NO_LOW_TEMPERATURE) + " ~ "
                + degrees(main.mHighTemperature, NO_HIGH_TEMPERATURE);
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    private void drawResource(Canvas canvas, int resId, Rect bounds) {
        Drawable drawable = drawable(resId);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }

    // ------------------------------------------------------------------ downloaded skins

    private void drawSkin(Canvas canvas, Bitmap buffer, SkinInfo skin, CityWeatherInfo city) {
        // Skin positions are on the skin's canvas; the buffer may have been made for another size
        if (skin.canvasWidth > 0 && skin.canvasHeight > 0) {
            // A 320x160 skin canvas on a 640x320 buffer scales by 2 both ways; every skin x, y,
            // width and height stays in skin units.
            canvas.scale((float) buffer.getWidth() / skin.canvasWidth, (float) buffer.getHeight() / skin.canvasHeight);
        }
        Calendar now = Calendar.getInstance();
        SkinUtil.TimeInfo timeInfo = new SkinUtil.TimeInfo(context);
        // All pictures are drawn before any text, so texts sit on top; within each list the skin's
        // order is the drawing order.
        for (SkinDrawIconInfo icon : skin.needDrawIconList) {
            drawSkinPicture(canvas, skin, icon, city, now, timeInfo);
        }
        // The values are built once per draw and shared by every text.
        String[][] values = textValues(city, now.getTimeInMillis());
        for (SkinDrawTextInfo text : skin.needDrawTextList) {
            drawSkinText(canvas, text, values, now, timeInfo);
        }
    }

    private void drawSkinPicture(Canvas canvas, SkinInfo skin, SkinDrawIconInfo icon, CityWeatherInfo city,
            Calendar now, SkinUtil.TimeInfo timeInfo) {
        String name = icon.customBitmapName == null ? "" : icon.customBitmapName;
        // prefix drops a trailing .png so numbered names can be formed: "n.png" with digit 7 gives
        // "n7.png".
        String prefix = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        int option = Gl.getWidgetBackground();
        int hour = hour(now, timeInfo);
        int minute = now.get(Calendar.MINUTE);
        Paint paint = null;
        Bitmap picture;
        int digit = -1;
        switch (icon.contentType) {
            case CT_BACKGROUND:
                // Option 2 skips the background, and option 1 draws it at alpha 128 through paint.
                if (option == 2) {
                    return;
                }
                if (option == 1) {
                    paint = new Paint();
                    paint.setAlpha(128);
                }
                if (skin.useOrgBackground) {
                    int temperature = hasWeather(city) ? city.mWeatherMainInfo.mCurrentTemperature : 0;
                    // The app's background is stretched to the entry's size, or to the canvas size
                    // when the entry gives none.
                    drawResource(canvas, getBackgroundResource(temperature), new Rect(icon.x, icon.y,
                            icon.x + (icon.width > 0 ? icon.width : canvas.getWidth()),
                            icon.y + (icon.height > 0 ? icon.height : canvas.getHeight())));
                    return;
                }
                // An entry without a file name uses the size's default background file.
                picture = skinPicture(getBackgroundKey(), Util.isEmpty(name) ? getBackgroundImageName() : name, icon);
                break;
            case CT_BACKGROUND_MASK:
                if (!skin.useColorMask || option == 2) {
                    return;
                }
                paint = new Paint();
                // SRC_IN paints the mask colour wherever the picture is opaque, keeping its shape.
                // The colour's alpha byte is forced to FF, and the skin's mask alpha is applied
                // through setAlpha.
                paint.setColorFilter(new PorterDuffColorFilter(0xFF000000 | skin.defaultMaskColor, PorterDuff.Mode.SRC_IN));
                paint.setAlpha(skin.defaultMaskAlpha);
                picture = skinPicture(getBackgroundKey(), name, icon);
                break;
            case CT_TIME_HOUR_TENS:
                // The digit cases only record the digit; the shared block after the switch picks
                // the picture.
                digit = hour / 10;
                picture = null;
                break;
            case CT_TIME_HOUR_UNITS:
                digit = hour % 10;
                picture = null;
                break;
            case CT_TIME_MINUTE_TENS:
                digit = minute / 10;
                picture = null;
                break;
            case CT_TIME_MINUTE_UNITS:
                digit = minute % 10;
                picture = null;
                break;
            case CT_TIME_COLON:
            case CT_TIME_COLON_AUTO:
                // the widget is drawn once a minute, so the colon does not blink
                if (skin.useOrgNumberIcon) {
                    drawResourceAt(canvas, R.drawable.org3_widget_colon, icon);
                    return;
                }
                picture = skinPicture(getWidgetKey(), name, icon);
                break;
            case CT_TIME_AMPM:
                // No AM/PM picture is drawn in 24-hour format.
                if (timeInfo.is24HourFormat) {
                    return;
                }
                picture = skinPicture(getWidgetKey(), prefix + (timeInfo.isPM ? "pm.png" : "am.png"), icon);
                break;
            case CT_CUSTOM:
                picture = skinPicture(getWidgetKey(), name, icon);
                break;
            default:
                // Every other content type is a weather icon; weatherIcon reads the type's name
                // and gives null for missing data or an unknown day, and then nothing is drawn.
                int[] weather = weatherIcon(icon.contentType.name(), city);
                if (weather == null) {
                    return;
                }
                if (skin.useOrgWeatherIcon) {
                    drawResourceAt(canvas, UiUtil.getOrg3WeatherIcon(weather[0], weather[1] == 1), icon);
                    return;
                }
                picture = skinPicture(getWidgetKey(), prefix + UiUtil.getWeatherIconIndex(weather[0], weather[1] == 1) + ".png", icon);
                break;
        }
        // digit stays -1 for every other entry, so this block runs only for the four time digits.
        if (digit >= 0) {
            if (skin.useOrgNumberIcon) {
                drawResourceAt(canvas, ORG_DIGITS[digit], icon);
                return;
            }
            picture = skinPicture(getWidgetKey(), prefix + digit + ".png", icon);
        }
        if (picture != null) {
            // Drawn at its own size at the skin position; any scaling the entry asks for was done
            // in skinPicture.
            canvas.drawBitmap(picture, icon.x, icon.y, paint);
        }
    }

    /** An app picture at a skin position, in the skin's size or its own */
    private void drawResourceAt(Canvas canvas, int resId, SkinDrawIconInfo icon) {
        Drawable drawable = drawable(resId);
        int w = icon.width > 0 ? icon.width : drawable.getIntrinsicWidth();
        int h = icon.height > 0 ? icon.height : drawable.getIntrinsicHeight();
        // At least 1 px each way, so a drawable without an intrinsic size still gets valid bounds.
        drawable.setBounds(icon.x, icon.y, icon.x + Math.max(1, w), icon.y + Math.max(1, h));
        drawable.draw(canvas);
    }

    /**
     * Weather code and 1 for day / 0 for night of a weather icon type such as
     * CT_WEATHER_ICON1_FORECAST_DAY_2 (day n counts from today, 1 being today); null when the city
     * has no such data.
     */
    private int[] weatherIcon(String type, CityWeatherInfo city) {
        if (!hasWeather(city)) {
            return null;
        }
        if (type.endsWith("_CURRENT")) {
            return new int[] { city.mWeatherMainInfo.mWeatherId, UiUtil.isDaytime(city) ? 1 : 0 };
        }
        // A negative day index from Util is treated as 0.
        int today = Math.max(0, Util.getCurrentDayIndex());
        int day;
        boolean night;
        // Half-day types refer to today: 00_12 gives the day icon and 12_24 the night one.
        if (type.endsWith("_FORECAST_00_12") || type.endsWith("_FORECAST_12_24")) {
            day = today;
            night = type.endsWith("_12_24");
        } else {
            int n = type.lastIndexOf('_');
            try {
                // The number after the last underscore counts from 1 for today: with today at
                // index 0, a type ending in _2 gives list index 1. A suffix that is not a number
                // gives null.
                day = today + Integer.parseInt(type.substring(n + 1)) - 1;
            } catch (NumberFormatException e) {
                return null;
            }
            night = type.contains("_NIGHT_");
        }
        // A day past the end of the list gives null, so the icon is simply not drawn.
        if (day >= city.mWeatherDayDetailInfoList.size()) {
            return null;
        }
        WeatherDayDetailInfo info = city.mWeatherDayDetailInfoList.get(day);
        // Night uses the low icon id with flag 0, and day uses the high icon id with flag 1.
        return new int[] { night ? info.mLowWeatherIconId : info.mHighWeatherIconId, night ? 0 : 1 };
    }

    /** A picture file of the skin folder, scaled to the skin's size if it asks so; cached under key */
    private Bitmap skinPicture(String key, String fileName, SkinDrawIconInfo icon) {
        if (Util.isEmpty(fileName)) {
            return null;
        }
        boolean scale = icon.needScale && icon.width > 0 && icon.height > 0;
        // Scaled copies are cached apart from unscaled ones, for example key + "/n7.png@40x60".
        String cacheKey = key + "/" + fileName + (scale ? "@" + icon.width + "x" + icon.height : "");
        synchronized (sPictures) {
            Bitmap cached = sPictures.get(cacheKey);
            // A cached bitmap that was recycled is decoded again.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        // Decoding happens outside the lock; the lookup and the store each take it separately.
        Bitmap picture = BitmapFactory.decodeFile(skinDir() + fileName);
        // A missing or unreadable file is logged and nothing is drawn for it.
        if (picture == null) {
            MojiLog.warn(TAG, "no skin picture " + fileName);
            return null;
        }
        if (scale) {
            picture = Bitmap.createScaledBitmap(picture, icon.width, icon.height, true);
        }
        synchronized (sPictures) {
            sPictures.put(cacheKey, picture);
        }
        return picture;
    }

    private void drawSkinText(Canvas canvas, SkinDrawTextInfo text, String[][] values, Calendar now,
            SkinUtil.TimeInfo timeInfo) {
        String shown;
        if (text.contentType == SkinInfo.TextContentType.CT_TIME) {
            // The 12-hour format has no leading zero on the hour (9:05), while 24-hour gives
            // 09:05.
            shown = String.format(timeInfo.is24HourFormat ? "%02d:%02d" : "%d:%02d", hour(now, timeInfo),
                    now.get(Calendar.MINUTE));
        } else {
            shown = text.userSettingText == null ? "" : text.userSettingText;
            for (String[] value : values) {
                // Each placeholder is replaced wherever it occurs, and a null value becomes empty.
                shown = shown.replace(value[0], value[1] == null ? "" : value[1]);
            }
        }
        // The resolved text is stored on the entry even when it is empty.
        text.realShowText = shown;
        if (shown.length() == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(text.size);
        // Any value up to 0xFFFFFF, including every negative int, is made fully opaque; only
        // positive values with a non-zero alpha byte keep their own alpha.
        paint.setColor(text.color <= 0xFFFFFF ? 0xFF000000 | text.color : text.color);
        paint.setTextAlign(text.align);
        int style = (text.bold ? Typeface.BOLD : 0) | (text.italic ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(font(text.foneName), style));
        paint.setUnderlineText(text.underline);
        if (text.useShadow) {
            // The blur radius is the blur size if set, otherwise the shadow size, and never below
            // 1.
            float radius = Math.max(1, text.shadowBlurSize > 0 ? text.shadowBlurSize : text.shadowSize);
            paint.setShadowLayer(radius, text.shadowOffsetX, text.shadowOffsetY, 0xFF000000 | text.shadowColor);
        }
        // x, y is the top of the text at its aligned edge
        float baseline = text.y - paint.ascent();
        // save and restore limit the rotation to this text, so later texts are drawn unrotated.
        canvas.save();
        try {
            if (!Util.isEmpty(text.rotate)) {
                // Rotation is about the text's anchor point; an angle that is not a number is
                // logged and the text is drawn unrotated.
                canvas.rotate(Float.parseFloat(text.rotate.trim()), text.x, text.y);
            }
        } catch (NumberFormatException e) {
            MojiLog.warn(TAG, "bad text rotation " + text.rotate);
        }
        if ("vertical".equalsIgnoreCase(text.direction)) {
            // Vertical text puts one character per line, each line as tall as the font from ascent
            // to descent.
            float lineHeight = paint.descent() - paint.ascent();
            for (int i = 0; i < shown.length(); i++) {
                canvas.drawText(shown.substring(i, i + 1), text.x, baseline + i * lineHeight, paint);
            }
        } else {
            canvas.drawText(shown, text.x, baseline, paint);
        }
        canvas.restore();
    }

    /** A font file of the skin folder, or else the system font of that name */
    private Typeface font(String name) {
        if (Util.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        String key = getTextKey() + "/" + name;
        // sFonts shares the sPictures lock with clearCaches.
        synchronized (sPictures) {
            Typeface cached = sFonts.get(key);
            if (cached != null) {
                return cached;
            }
        }
        File file = new File(skinDir() + name);
        Typeface font;
        try {
            // A file in the skin folder comes first; otherwise the name is taken as a system font
            // family, and a load error falls back to the default font.
            font = file.exists() ? Typeface.createFromFile(file) : Typeface.create(name, Typeface.NORMAL);
        } catch (RuntimeException e) {
            MojiLog.warn(TAG, "font " + name + " not loaded", e);
            font = Typeface.DEFAULT;
        }
        synchronized (sPictures) {
            // The fallback is cached as well, so a font that failed is not loaded again until this
            // size's caches are cleared.
            sFonts.put(key, font);
        }
        return font;
    }

    /** Folder of the skin in use, ending with "/" */
    private String skinDir() {
        String config = Gl.getWidgetSkin();
        // Skins whose name starts with ORGF are read from the internal skin directory, and all
        // others from the app's files directory.
        if (config.startsWith(INTERNAL_SKIN_PREFIX)) {
            return SkinUtil.getInternalSkinDir(context) + config + "/";
        }
        return context.getFilesDir() + "/" + config + "/";
    }

    private String[][] textValues(CityWeatherInfo city, long now) {
        boolean hasData = hasWeather(city);
        // Without data a new WeatherMainInfo is read instead, so {weather} and {update} need no
        // null check.
        WeatherMainInfo main = hasData ? city.mWeatherMainInfo : new WeatherMainInfo();
        return new String[][] {
                { "{city}", city == null ? "" : city.mCityName },
                { "{temp}", hasData ? degrees(main.mCurrentTemperature, NO_CURRENT_TEMPERATURE) : "--" },
                { "{high}", hasData ? degrees(main.mHighTemperature, NO_HIGH_TEMPERATURE) : "--" },
                { "{low}", hasData ? degrees(main.mLowTemperature, NO_LOW_TEMPERATURE) : "--" },
                { "{weather}", main.mWeatherDescription },
                { "{wind}", hasData ? main.mWindDirection + " " + main.mWindLevel : "" },
                { "{humidity}", hasData ? Math.round(main.mHumidity) + "%" : "" },
                { "{date}", DateUtils.formatDateTime(context, now,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH) },
                { "{week}", DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_WEEKDAY) },
                { "{update}", main.mLastUpdateTime } };
    }

    // ------------------------------------------------------------------ values

    private static boolean hasWeather(CityWeatherInfo city) {
        // Data counts only for a city that is set and has a main info that is not marked empty.
        return city != null && city.mShowType != CityWeatherInfo.ShowType.ST_NOSET && city.mWeatherMainInfo != null
                && !city.mWeatherMainInfo.mIsEmpty;
    }

    /** A temperature in the user's unit with "°", "--" for the no-value mark */
    private static String degrees(int celsius, int noValue) {
        // Only the exact no-value mark gives "--"; every other value, 0 included, is formatted.
        return celsius == noValue ? "--" : ResProvider.formatUnitValue("unit_degree", Integer.valueOf(celsius)) + "°";
    }

    private static int hour(Calendar now, SkinUtil.TimeInfo timeInfo) {
        if (timeInfo.is24HourFormat) {
            return now.get(Calendar.HOUR_OF_DAY);
        }
        int hour = now.get(Calendar.HOUR);
        // The 12-hour clock shows 12 at noon and midnight, where Calendar.HOUR gives 0.
        return hour == 0 ? 12 : hour;
    }

    private String date(long time) {
        // A short date without the year, then a space and the abbreviated weekday.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH) + " " + DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
}
