/*
 * Forwards each log call to ATLog, so the one threshold set by ATLog.UpdateLog governs both logs.
 * Verbose and warn calls go straight to ATLog.write, which is package-private, because ATLog has
 * no plain methods for those levels.
 */
package com.veltavio.android.util;

import android.util.Log;

/** The provisioning agent's log, written at ATLog's level. */
public class SPPALog {

    /**
     * Dropped under ATLog's default debug threshold.
     */
    public static void v(String tag, String msg) {
        ATLog.write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        ATLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ATLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ATLog.write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        ATLog.e(tag, msg);
    }

    public static void e(Throwable t) {
        ATLog.e(t);
    }

    public static void d_f(String tag, String format, Object... args) {
        ATLog.d_f(tag, format, args);
    }

    public static void i_f(String tag, String format, Object... args) {
        ATLog.i_f(tag, format, args);
    }

    public static void e_f(String tag, String format, Object... args) {
        ATLog.e_f(tag, format, args);
    }
}
