/*
 * onReceive routes each broadcast by its action. Hot-area taps go to the subclass, and the
 * self-sent minute alarm and WidgetManager's forced updates trigger a redraw. Everything else
 * falls through to AppWidgetProvider, which calls onUpdate or onDisabled. All drawing goes through
 * redraw, which builds one RemoteViews builder per widget id on a background thread while goAsync
 * keeps the broadcast open. Every drawing path also re-arms the one-shot alarm in
 * scheduleClockTick, which keeps the clock ticking; onDisabled cancels that alarm and releases the
 * size's draw buffer.
 */
package com.dradenix.moweather.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.ScreenService;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 小部件Provider基类
 * <p>
 * Base of the home-screen widget providers: the "5x2" provider shows the 4x2 face
 * (WidgetRemoteViews4x2), the "5x1" provider the 5x1 face. It draws the widgets when the launcher
 * or WidgetManager sends the update broadcast, redraws them every minute for the clock, and hands
 * taps on the hot areas (the "com.dradenix.moweather.widget.*_BITMAP_BUTTON" broadcasts that the
 * RemoteViews builders set) to onHotArea.
 */
public abstract class AbstractWidget extends AppWidgetProvider {

    private static final String TAG = "AbstractWidget";

    /** Hot-area actions look like "com.dradenix.moweather.widget.LEFT_BOTTOM_BITMAP_BUTTON" */
    private static final String HOT_AREA_PREFIX = "com.dradenix.moweather.widget.";
    private static final String HOT_AREA_SUFFIX = "_BITMAP_BUTTON";

    /** Minute tick of the clock, sent by the alarm to the provider itself */
    private static final String ACTION_CLOCK_TICK = "com.dradenix.moweather.widget.CLOCK_TICK";

    /** Extra of WidgetManager's update: true when the screen went off */
    private static final String EXTRA_SCREEN_STATE = "screen_state";

    /** Size tag of the provider: "5x2" or "5x1" */
    protected abstract String getSizeTag();

    /** A hot area was tapped; area is the action of its broadcast */
    protected abstract void onHotArea(Context context, String area);

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MojiLog.debug(TAG, getSizeTag() + " onReceive " + action);
        // The null check comes first so startsWith is never called on null, and both the prefix
        // and the suffix must match.
        if (action != null && action.startsWith(HOT_AREA_PREFIX) && action.endsWith(HOT_AREA_SUFFIX)) {
            onHotArea(context, action);
        } else if (ACTION_CLOCK_TICK.equals(action)) {
            // Re-armed before drawing because the alarm fires once; without this the clock would
            // stop after one minute.
            scheduleClockTick(context);
            // The alarm does not wake the device; while the screen is off there is nothing to show
            if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                redraw(context, getWidgetIds(context), false);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) && intent.hasExtra(WidgetManager.EXTRA_FORCE)) {
            // WidgetManager's update: new data, skin, settings, or the screen went on or off. Only
            // this provider's own widgets are drawn, whatever ids the broadcast carries.
            if (!intent.getBooleanExtra(EXTRA_SCREEN_STATE, false)) {
                redraw(context, getWidgetIds(context), intent.getBooleanExtra(WidgetManager.EXTRA_FORCE, false));
            }
            // Re-armed whether or not anything was drawn, so ticks continue after a screen-off
            // update.
            scheduleClockTick(context);
        } else {
            // Standard broadcasts, including updates without EXTRA_FORCE, reach onUpdate,
            // onDisabled and the other callbacks through the base class.
            super.onReceive(context, intent);
        }
    }

    /**
     * The launcher placed widgets or asks for them (after a restart or an upgrade): they show the
     * loading face at once and their real face when it is drawn.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            // true selects the loading face; no skin is read on this pass, so it runs quickly on
            // the caller's thread before the real drawing starts.
            createViews(context, id).updateWidget(appWidgetManager, true, false);
        }
        // force is true, so a skin that failed before is tried again for newly placed widgets.
        redraw(context, appWidgetIds, true);
        scheduleClockTick(context);
        // A refused start throws a RuntimeException; it is logged so the update still completes.
        if (!ScreenService.isRunning()) {
            // screen on/off reaches the widgets through ScreenService, MojiReceiver and WidgetManager
            try {
                context.startService(new Intent(context, ScreenService.class));
            } catch (RuntimeException e) {
                MojiLog.warn(TAG, "ScreenService not started", e);
            }
        }
    }

    /** The last widget of this provider was removed. */
    @Override
    public void onDisabled(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(clockTick(context));
        // Each size has its own shared draw buffer, and only the buffer of this provider's size is
        // released.
        if ("5x1".equals(getSizeTag())) {
            WidgetRemoteViews5x1.recycleDrawBuffer();
        } else {
            WidgetRemoteViews4x2.recycleDrawBuffer();
        }
        // ScreenService serves all sizes, so it is stopped only when no widget of any size is
        // left.
        if (!WidgetManager.hasWidget(context)) {
            context.stopService(new Intent(context, ScreenService.class));
        }
    }

    /**
     * Moves the widgets to the next city that is set and redraws them.
     */
    protected void refreshWidget(Context context) {
        int count = WeatherData.getCityCount();
        // With zero or one city the index stays as it is; with 3 cities index 2 wraps to 0.
        if (count > 1) {
            Gl.setCurrentCityIndex((Gl.getCurrentCityIndex() + 1) % count);
            Gl.syncWidgetCity();
        }
        WidgetManager.startWidgetService(context, null, WidgetManager.WidgetServiceType.UPDATE_NOW);
    }

    private AbstractWidgetRemoteViews createViews(Context context, int appWidgetId) {
        if ("5x1".equals(getSizeTag())) {
            return new WidgetRemoteViews5x1(context, String.valueOf(appWidgetId));
        }
        return new WidgetRemoteViews4x2(context, String.valueOf(appWidgetId));
    }

    private int[] getWidgetIds(Context context) {
        // Asks for the ids bound to the concrete subclass, so each size sees only its own widgets.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }

    /**
     * Draws the widgets off the main thread; the broadcast stays open until they are drawn.
     */
    private void redraw(final Context context, final int[] appWidgetIds, final boolean force) {
        // Returns before goAsync, because an async result that is never finished would hold the
        // broadcast open.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        // finish() must run once the drawing ends; the finally block ensures it, even if a
        // RuntimeException or an Error leaves the loop early.
        final PendingResult result = goAsync();
        new Thread(TAG) {
            @Override
            public void run() {
                try {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : appWidgetIds) {
                        // Widgets are drawn one after another; updateWidget holds a class-wide
                        // lock because the draw buffer is shared.
                        createViews(context, id).updateWidget(manager, false, force);
                    }
                } catch (RuntimeException e) {
                    MojiLog.error(TAG, getSizeTag() + " widgets not drawn", e);
                } finally {
                    if (result != null) {
                        result.finish();
                    }
                }
            }
        }.start();
    }

    /** Asks for the next tick at the start of the next minute. */
    private void scheduleClockTick(Context context) {
        // With no widgets of this size no alarm is set, so the tick chain ends by itself after the
        // last widget is removed.
        if (getWidgetIds(context).length == 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Rounds down to the minute and adds one: 10:15:42.300 gives 10:16:00.000.
        long next = now - now % 60000L + 60000L;
        PendingIntent tick = clockTick(context);
        // On Android 12 and later without the exact-alarm permission, an inexact alarm is used and
        // may arrive late; before KitKat, set is the only call available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC, next, tick);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, next, tick);
        } else {
            alarmManager.set(AlarmManager.RTC, next, tick);
        }
    }

    private PendingIntent clockTick(Context context) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(ACTION_CLOCK_TICK);
        // The request code and intent are the same every time, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent: each new alarm replaces the previous one, and the cancel in onDisabled
        // finds it.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
