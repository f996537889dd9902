/*
 * Supplies the 5x1 widget's fixed settings to AbstractWidgetRemoteViews, following the same
 * pattern as the 4x2 class but with its own layouts, keys, loading drawable and static draw
 * buffer. getDrawBuffer makes that shared bitmap once from the 5x1 skin, erases it to transparent
 * on reuse, and recycleDrawBuffer frees it. buildRemoteViews wires only the two text hot areas to
 * broadcasts sent to the widget's provider class and clears the message unless the view is being
 * added to startup. While the current city has no setting, it sends both areas to the
 * configuration activity with isNeedCheckNotify set to false.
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

class WidgetRemoteViews5x1 extends AbstractWidgetRemoteViews {
    
    /**
     * Separate from the 4x2 buffer, so recycling one leaves the other intact. It is shared by all
     * 5x1 instances.
     */
    private static Bitmap drawBuffer = null;
    
    @Override
    protected SkinInfo.SkinType getSkinType() {
        return SkinInfo.SkinType.ST_5x1;
    }
    
    public WidgetRemoteViews5x1(Context context, String appWidgetId) {
        super(context, appWidgetId);
        MojiLog.debug("WidgetRemoteViews5x1", "WidgetRemoteViews5x1()");
    }
    
    @Override
    protected int getBackgroundResource(int temperature) {
        return R.drawable.org3_widgetback3;
    }
    
    @Override
    protected String getBackgroundImageName() {
        return "widget_5x1_bkg.png";
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.widget_5x1;
    }
    
    @Override
    protected int getOriginalLayoutId() {
        return R.layout.widget_5x1_org;
    }
    
    @Override
    protected String getWidgetKey() {
        return "n51";
    }

    @Override
    protected String getBackgroundKey() {
        return "bg5x1";
    }

    @Override
    protected String getTextKey() {
        return "txt5x1";
    }
    
    @Override
    protected int getLoadingBackgroundResId() {
        return R.drawable.loading_bg1;
    }
    
    @Override
    protected Bitmap getDrawBuffer() {
        // Built lazily from the skin returned by getSkinInfo, and kept until recycleDrawBuffer
        // clears it.
        if (drawBuffer == null) {
            drawBuffer = SkinUtil.createDrawBuffer(Gl.getAppContext(),
                    getSkinType(), getSkinInfo());
        } else {
            // Clearing to transparent removes the previous frame before the bitmap is drawn again.
            drawBuffer.eraseColor(Color.argb(0, 0, 0, 0));
        }
        return drawBuffer;
    }
    
    @Override
    protected SkinInfo getSkinInfo() {
        return Gl.getSkinInfo5x1();
    }
    @Override
    protected void applySkin(SkinInfo skinInfo) {
        Gl.setSkinInfo5x1(skinInfo);
    }
    @Override
    protected RemoteViews buildRemoteViews(Context context,
            RemoteViews remoteViews, boolean isAddToStartUp,
            boolean isNeedUpdateMessage) {
 
        // The provider class is looked up again for each Intent. Both broadcasts target the
        // provider registered for this widget id.
        Intent changScreenIntent = new Intent(context, WidgetManager.getWidgetProviderClass(widgetId));
        changScreenIntent.setAction("com.dradenix.moweather.widget.LEFT_BOTTOM_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        
        // A fresh Intent carries the second action, so the two hot areas keep separate
        // PendingIntents.
        changScreenIntent = new Intent(context, WidgetManager.getWidgetProviderClass(widgetId));
        changScreenIntent.setAction("com.dradenix.moweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
        remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,
                PendingIntent.getBroadcast(context, 0, changScreenIntent, PendingIntent.FLAG_IMMUTABLE));
        
        // The message text is emptied for every build that is not adding the widget to startup.
        if (!isAddToStartUp) {
            remoteViews.setTextViewText(R.id.TextViewMessage, "");
        }
        if (isNeedUpdateMessage) {
            // Reads the entry for the current city to check whether it has been set up.
            CityWeatherInfo cityinfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
            // City not set up yet: both hot areas open the configuration screen
            if (cityinfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                Intent configIntent = new Intent(context, Gl.getLaunchActivityClass());
                // NEW_TASK is required for an activity launched through a PendingIntent from a
                // widget host.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                configIntent
                        .setAction("com.dradenix.moweather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
                // Only the 5x1 configuration intent carries this extra, and it is set to false.
                configIntent.putExtra("isNeedCheckNotify", false);
                PendingIntent configPendingIntent = PendingIntent
                        .getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE);
                // Replaces the broadcasts set above on the same views, so taps open the activity
                // instead.
                remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,
                        configPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,
                        configPendingIntent);
            }
        }
        return remoteViews;
    }
    
    public static void recycleDrawBuffer() {
        // Recycles the bitmap only when it exists and has not already been recycled.
        if (drawBuffer != null && !drawBuffer.isRecycled()) {
            drawBuffer.recycle();
        }
        // Always reset to null, so the next getDrawBuffer call recreates the buffer from the
        // current 5x1 skin.
        drawBuffer = null;
    }
}
