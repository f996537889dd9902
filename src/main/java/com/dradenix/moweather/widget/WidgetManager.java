/*
 * Funnels every redraw request through the private synchronized updateWidgets, which decides
 * whether to send and then sends one explicit broadcast per provider that has placed widgets. Two
 * static fields carry state between calls: the time of the last send, which throttles plain
 * updates, and a one-shot force flag that setForceUpdate arms and the next send clears.
 * startWidgetService maps the update kind to forced or plain; getWidgetProviderClass resolves a
 * widget id to its provider class through AppWidgetManager, falling back to PROVIDERS[0].
 */
package com.dradenix.moweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 小部件管理
 * <p>
 * Redraws the home-screen widgets by sending the standard APPWIDGET_UPDATE broadcast, with the
 * ids of the placed widgets, to each widget provider of the app (CMojiWidget5x1, CMojiWidget5x2);
 * the providers build the views with the RemoteViews builders of this package.
 */
public class WidgetManager {

    private static final String TAG = "WidgetManager";

    /** 小部件Provider类名 (the 5x2 widget is the main one and comes first) */
    private static final String[] PROVIDERS = new String[] {
            "com.dradenix.moweather.CMojiWidget5x2",
            "com.dradenix.moweather.CMojiWidget5x1" };

    /** Extra of the update broadcast: true when the widgets must redraw everything */
    static final String EXTRA_FORCE = "force";

    /** Plain updates (screen on/off) closer together than this are skipped */
    private static final long MIN_UPDATE_INTERVAL = 60 * 1000L;

    /**
     * Time on the SystemClock.elapsedRealtime scale; 0 means nothing has been sent yet, so the
     * first plain update is never throttled.
     */
    private static long sLastUpdateTime = 0;
    /**
     * Stays set until a pass of updateWidgets gets past the throttle check, which always clears
     * it.
     */
    private static boolean sForceUpdate = false;

    /** 小部件更新方式 */
    public enum WidgetServiceType {
        /** 立即更新 */
        UPDATE_NOW,
        /** 普通更新，可以合并 */
        UPDATE,
        /** 重新加载皮肤后更新 */
        RELOAD_SKIN
    }

    /**
     * Holds only static members, so instances are not allowed.
     */
    private WidgetManager() {
    }

    /**
     * 是否已添加小部件
     */
    public static boolean hasWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Stops at the first provider with a placed widget; a null id array counts as none.
        for (String provider : PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), provider));
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已添加小部件 (same as hasWidget)
     */
    public static boolean hasWidgets(Context context) {
        return hasWidget(context);
    }

    /**
     * The next updateWidgets or startWidgetService call redraws even if a redraw just happened.
     */
    public static void setForceUpdate(boolean force) {
        sForceUpdate = force;
    }

    /**
     * 更新所有小部件。Without force, a redraw less than a minute after the last one is skipped.
     */
    public static void updateWidgets(Context context, boolean force) {
        updateWidgets(context, force, null);
    }

    /**
     * 通知小部件更新。The extras of intent (for example "screen_state") go along with the update
     * broadcast. RELOAD_SKIN drops the skins the widgets hold so they load the current one.
     */
    public static void startWidgetService(Context context, Intent intent, WidgetServiceType type) {
        MojiLog.debug(TAG, "startWidgetService " + type);
        // Only UPDATE, and any other value through default, can be throttled; the other two kinds
        // always send.
        switch (type) {
            case RELOAD_SKIN:
                // The cached skins are cleared before the broadcast goes out.
                Gl.setSkinInfo4x2(null);
                Gl.setSkinInfo5x1(null);
                updateWidgets(context, true, intent);
                break;
            case UPDATE_NOW:
                updateWidgets(context, true, intent);
                break;
            case UPDATE:
            default:
                updateWidgets(context, false, intent);
                break;
        }
    }

    /**
     * 小部件所属的Provider类。Falls back to the 5x2 provider if the id belongs to none.
     */
    public static Class<?> getWidgetProviderClass(String widgetId) {
        int id;
        // A null or non-numeric string also throws NumberFormatException, so "abc" becomes
        // INVALID_APPWIDGET_ID and resolves to PROVIDERS[0].
        try {
            id = Integer.parseInt(widgetId);
        } catch (NumberFormatException e) {
            id = AppWidgetManager.INVALID_APPWIDGET_ID;
        }
        return getWidgetProviderClass(id);
    }

    /**
     * 小部件所属的Provider类
     */
    public static Class<?> getWidgetProviderClass(int widgetId) {
        Context context = Gl.getAppContext();
        String className = PROVIDERS[0];
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getAppWidgetInfo gives null for an id it does not know; the id lists of each
            // provider are then searched instead.
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
            if (info != null && info.provider != null) {
                className = info.provider.getClassName();
            } else {
                for (String provider : PROVIDERS) {
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), provider));
                    if (contains(ids, widgetId)) {
                        className = provider;
                        break;
                    }
                }
            }
        }
        try {
            // The class name may come from info.provider, which can name any provider; an
            // unloadable name is logged and gives null.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            MojiLog.error(TAG, "getWidgetProviderClass " + className, e);
            return null;
        }
    }

    private static synchronized void updateWidgets(Context context, boolean force, Intent extras) {
        // elapsedRealtime counts time spent asleep and ignores wall-clock changes, so the interval
        // survives clock resets.
        long now = SystemClock.elapsedRealtime();
        boolean forced = force || sForceUpdate;
        // Example: last send at 100000 ms and now 130000 ms gives a gap of 30000, under 60000, so
        // a plain update is skipped; at 170000 ms the gap is 70000 and it is sent.
        if (!forced && sLastUpdateTime != 0 && now - sLastUpdateTime < MIN_UPDATE_INTERVAL) {
            MojiLog.debug(TAG, "updateWidgets skipped");
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (String provider : PROVIDERS) {
            ComponentName component = new ComponentName(context.getPackageName(), provider);
            int[] ids = manager.getAppWidgetIds(component);
            if (ids == null || ids.length == 0) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The explicit component means only that provider receives this broadcast.
            update.setComponent(component);
            // The caller's extras are copied first, so the ids and force values put afterwards
            // replace any same-named keys.
            if (extras != null && extras.getExtras() != null) {
                update.putExtras(extras.getExtras());
            }
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            update.putExtra(EXTRA_FORCE, forced);
            context.sendBroadcast(update);
        }
        // Updated even when no provider had widgets, so a plain update within the next minute is
        // still skipped.
        sLastUpdateTime = now;
        sForceUpdate = false;
        Gl.needUpdateWidget = false;
    }

    private static boolean contains(int[] ids, int id) {
        // A null id array counts as not containing the id.
        if (ids != null) {
            for (int i : ids) {
                if (i == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
