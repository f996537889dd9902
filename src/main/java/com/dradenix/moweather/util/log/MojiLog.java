/*
 * Static logging entry point: every debug, verbose and info call returns 0 and prints nothing,
 * warnings go only to android.util.Log, and errors go both to UserLog's file writer and to
 * android.util.Log.e. The short aliases and the logException variants just forward to those core
 * methods. Overloads that take an Object caller use its simple class name as the tag.
 */
package com.dradenix.moweather.util.log;

import android.util.Log;

public final class MojiLog {

    /**
     * The private constructor means the class holds only static members and is never instantiated.
     */
    private MojiLog() {
    }

    /**
     * Tells if logging is enabled.
     */
    public static boolean isEnabled() {
        // Constant false, and UserLog.debug checks it, so debug entries never reach the log file
        // either.
        return false;
    }

    /**
     * Debug build: same switch as isEnabled.
     */
    public static boolean isDebug() {
        // Because isEnabled is constant, this is always false.
        return isEnabled();
    }

    public static int verbose(Object caller, String message) {
        // Like every verbose, debug and info overload here, this returns 0 and writes nothing
        // anywhere.
        return 0;
    }

    public static int verbose(String className, String message) {
        return 0;
    }

    public static int debug(Object caller, String message) {
        return 0;
    }

    public static int debug(String className, String message) {
        return 0;
    }

    public static int debug(Object caller, String message, Throwable throwable) {
        return 0;
    }

    public static int debug(Object caller, Throwable throwable) {
        return 0;
    }

    public static int debug(String className, String message, Throwable throwable) {
        return 0;
    }

    public static int debugException(String className, String message, Throwable throwable) {
        // Forwards to the three-argument debug, so it also returns 0.
        return debug(className, message, throwable);
    }

    public static int verbose(String className, String message, Throwable throwable) {
        return 0;
    }

    public static int info(Object caller, String message) {
        return 0;
    }

    public static int info(String className, String message, Throwable throwable) {
        return 0;
    }

    // Short names used by some callers: d = debug, i = info, e = error.
    public static int d(Object caller, String message) {
        return debug(caller, message);
    }

    public static int d(String className, String message) {
        return debug(className, message);
    }

    public static int d(Object caller, String message, Throwable throwable) {
        return debug(caller, message, throwable);
    }

    public static int i(String className, String message) {
        return info(className, message);
    }

    public static int e(String className, String message) {
        return error(className, message);
    }

    public static int logError(String className, String message) {
        return error(className, message);
    }

    public static int errorMessage(String className, String message) {
        return error(className, message);
    }

    public static int logException(String className, Throwable throwable) {
        // With an empty message, UserLog.error's concatenation stores only the throwable's
        // toString text before the stack trace.
        return error(className, "", throwable);
    }

    public static int logException(Object caller, Throwable throwable) {
        return error(caller, throwable);
    }

    public static int logException(String className, String message, Throwable throwable) {
        return error(className, message, throwable);
    }

    public static int logException(Object caller, String message, Throwable throwable) {
        return error(caller, message, throwable);
    }

    public static int info(String className, String message) {
        return 0;
    }

    public static int warn(String className, String message) {
        // Warnings skip UserLog, so they appear in the system log but never in the crash file.
        return Log.w(className, message);
    }

    public static int warn(String className, String message, Throwable throwable) {
        return Log.w(className, message, throwable);
    }

    public static int warn(String className, Throwable throwable) {
        return Log.w(className, throwable);
    }

    public static int verbose(Object caller, String message, Throwable throwable) {
        return 0;
    }

    public static int verbose(Object caller, Throwable throwable) {
        return verbose(caller, "", throwable);
    }

    public static int error(String className, String message) {
        // UserLog.log does nothing in its shown body, so only Log.e produces output, with a null
        // message sent as an empty string.
        UserLog.log(className, message);
        return Log.e(className, message == null ? "" : message);
    }

    public static int error(Object caller, String message, Throwable throwable) {
        // The tag comes from the caller's class, e.g. an instance of com.x.Foo gives "Foo" (an
        // anonymous class gives ""); a null caller throws NullPointerException before anything is
        // logged.
        UserLog.error(caller.getClass().getSimpleName(), message, throwable);
        return Log.e(caller.getClass().getSimpleName(), message, throwable);
    }

    public static int error(Object caller, Throwable throwable) {
        return error(caller, "", throwable);
    }

    public static int error(String tag, String message, Throwable throwable) {
        // The file entry is written before the system log; its text is message plus throwable,
        // e.g. "read failed" and an IOException give "read failedjava.io.IOException: ...", and a
        // null message becomes the prefix "null".
        UserLog.error(tag, message, throwable);
        return Log.e(tag, message, throwable);
    }

}
