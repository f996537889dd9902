/*
 * Collects uncaught exceptions for the whole process. The app gets the single instance, calls init
 * with a context, and then installs the instance as the default handler. init remembers whichever
 * handler was there before. uncaughtException first tries to log the crash together with
 * describeApp's version and device text, then always forwards the same thread and throwable to
 * that earlier handler, so a failed log write never replaces normal crash handling.
 */
package com.dradenix.moweather.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;

/**
 * 崩溃日志收集器
 * <p>
 * Writes an uncaught exception, with the app version and the device, to the user log on the
 * SD card (UserLog), then hands it to the handler that was installed before, so the system still
 * reports the crash and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler instance;

    /**
     * Application context set by init; it is null until then, and describeApp then reports the
     * version as "?".
     */
    private Context context;

    /**
     * Handler that was the default when init ran; it receives every crash after logging.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Keeps the application context and remembers the handler in place now; call before
     * installing this one as the default handler.
     */
    public void init(Context context) {
        // The application context lives as long as the process, so keeping it here holds on to no
        // activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If this handler is already the default (init called again after installing), remembering
        // it would make uncaughtException forward to itself without end.
        if (current != this) {
            previousHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            UserLog.error(TAG, "crash in thread " + thread.getName() + ", " + describeApp() + ": ",
                    throwable);
        } catch (Throwable logFailure) {
            // The crash itself must still reach the previous handler.
            MojiLog.warn(TAG, "cannot write crash log", logFailure);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            // No earlier handler (Android always has one): report like the JVM does, the thread
            // ends and the process goes on.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }

    private String describeApp() {
        String version = "?";
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // Gives text in the form name(code), taken from the manifest versionName and
                // versionCode.
                version = info.versionName + "(" + info.versionCode + ")";
            } catch (Exception e) {
                MojiLog.warn(TAG, "no package info", e);
            }
        }
        return "version " + version + ", " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE;
    }
}
