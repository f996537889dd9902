/*
 * A pure pass-through with no filtering or state. Each level calls the MojiLog method of matching
 * level with the tag and message unchanged, so whether anything is printed is decided in MojiLog.
 */
package com.dradenix.moweather.common;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * 日志
 * <p>
 * The older generation's log calls, handed on to the main version's {@link MojiLog}.
 */
public class Logger {

    public static void d(String tag, String msg) {
        MojiLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        MojiLog.info(tag, msg);
    }

    public static void v(String tag, String msg) {
        MojiLog.verbose(tag, msg);
    }

    public static void e(String tag, String msg) {
        MojiLog.error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        MojiLog.error(tag, msg, e);
    }
}
