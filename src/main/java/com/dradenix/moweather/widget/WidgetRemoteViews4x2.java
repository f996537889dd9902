/*
 * Supplies the 4x2 widget's fixed settings to AbstractWidgetRemoteViews: skin type, layouts,
 * background and loading drawables, and key strings. One static bitmap is shared by every
 * instance. getDrawBuffer creates it on the first call from the 4x2 skin and clears it to
 * transparent on later calls, and recycleDrawBuffer frees it so the next call starts over.
 * buildRemoteViews wires five hot areas to broadcasts sent to the widget's provider class and
 * clears the message text unless the view is being added to startup. When the current city has no
 * setting, it points all five areas at the configuration activity instead.
 */
package com.dradenix.moweather.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.log.MojiLog;

class WidgetRemoteViews4x2 extends AbstractWidgetRemoteViews {
    
    /**
     * Shared by every 4x2 instance and kept across updates. It is null until the first
     * getDrawBuffer call, and null again after recycleDrawBuffer.
     */
    private static Bitmap drawBuffer = null;
    
    @Override
    protected SkinInfo.SkinType getSkinType() {
        return SkinInfo.SkinType.ST_4x2;
    }
    
    public WidgetRemoteViews4x2(Context context, String appWidgetId) {
        super(context, appWidgetId);
        MojiLog.debug("WidgetRemoteViews4x2", "WidgetRemoteViews4x2()");
    }
    
    @Override
    protected int getBackgroundResource(int temperature) {
        return R.drawable.org3_widgetback3;
    }
    
    @Override
    protected String getBackgroundImageName() {
        return "widget_4x2_bkg.png";
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.widget_4x2;
    }
    
    @Override
    protected int getOriginalLayoutId() {
        return R.layout.widget_4x2_org;
    }
    
    @Override
    protected String getWidgetKey() {
        return "n42";
    }

    @Override
    protected String getBackgroundKey() {
        return "bg4x2";
    }

    @Override
    protected String getTextKey() {
        return "txt4x2";
    }
    
    @Override
    protected int getLoadingBackgroundResId() {
        return R.drawable.loading_bg2;
    }
    
    @Override
    protected Bitmap getDrawBuffer() {
        if (drawBuffer == null) {
            drawBuffer = SkinUtil.createDrawBuffer(Gl.getAppContext(),
                    getSkinType(), getSkinInfo());
        } else {
            // Erasing to fully transparent ARGB (0,0,0,0) wipes the previous render, so the caller
            // draws on an empty bitmap.
            drawBuffer.eraseColor(Color.argb(0, 0, 0, 0));
        }
        return drawBuffer;
    }
    
    @Override
    protected SkinInfo getSkinInfo() {
        return Gl.getSkinInfo4x2();
    }
    @Override
    protected void applySkin(SkinInfo skinInfo) {
        Gl.setSkinInfo4x2(skinInfo);
    }
    @Override
    protected RemoteViews buildRemoteViews(Context context,
            RemoteViews remoteViews, boolean isAddToStartUp,
            boolean isNeedUpdateMessage) {
        // Looked up once per build. All five broadcasts go to the provider class registered for
        // this widget id.
        Class providerClass = WidgetManager.getWidgetProviderClass(widgetId);
        Intent changScreenIntent = new Intent(context, providerClass);
        changScreenIntent.setAction("com.dradenix.moweather.widget.LEFT_BITMAP_BUTTON");
        // Every PendingIntent here uses request code 0 and only FLAG_IMMUTABLE, so the actions keep the
        // intents distinct. An intent that differs only in extras would get the existing
        // PendingIntent back.
        remoteViews.setOnClickPendingIntent(R.id.TimeLeftHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        // A new Intent is built for each hot area, so each PendingIntent keeps its own action.
        changScreenIntent = new Intent(context, providerClass);
        changScreenIntent.setAction("com.dradenix.moweather.widget.RIGHT_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.TimeRightHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        changScreenIntent = new Intent(context, providerClass);
        changScreenIntent.setAction("com.dradenix.moweather.widget.LEFT_BOTTOM_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        changScreenIntent = new Intent(context, providerClass);
        changScreenIntent.setAction("com.dradenix.moweather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.WeatherIconHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        changScreenIntent = new Intent(context, providerClass);
        changScreenIntent.setAction("com.dradenix.moweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        // Unless this build is for adding to startup, the message text view is emptied.
        if (!isAddToStartUp) {
            remoteViews.setTextViewText(R.id.TextViewMessage, "");
        }
        if (isNeedUpdateMessage) {
            // Fetches the entry for the city currently selected in Gl.
            CityWeatherInfo cityinfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
            // City not set up yet: every hot area opens the configuration screen
            if (cityinfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                Intent configIntent = new Intent(context, Gl.getLaunchActivityClass());
                // NEW_TASK is required because an activity PendingIntent starts the activity from
                // outside any existing activity.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                configIntent
                        .setAction("com.dradenix.moweather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
                PendingIntent configPendingIntent = PendingIntent
                        .getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE);
                // Setting a click intent again on a view replaces the broadcast set above, so in
                // this state taps open the activity and send no broadcast.
                remoteViews.setOnClickPendingIntent(R.id.TimeLeftHotArea,
                        configPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.TimeRightHotArea,
                        configPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,
                        configPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.WeatherIconHotArea,
                        configPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,
                        configPendingIntent);
            }
        }
        return remoteViews;
    }
    
    public static void recycleDrawBuffer() {
        // Skips recycle when the bitmap has already been recycled.
        if (drawBuffer != null && !drawBuffer.isRecycled()) {
            drawBuffer.recycle();
        }
        // Reset to null in every case, so the next getDrawBuffer call creates a fresh bitmap.
        drawBuffer = null;
    }
}
