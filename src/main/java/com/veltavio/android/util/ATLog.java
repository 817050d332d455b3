/*
 * Writes log lines through android.util.Log, and drops any line whose priority is below one
 * process-wide threshold that UpdateLog changes. The _f variants format with String.format before
 * the threshold is checked. The Throwable variant logs the full stack trace under the tag ATLog.
 */
package com.veltavio.android.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The app's log. UpdateLog sets the lowest level written (android.util.Log levels: 2 verbose .. 6 error). */
public class ATLog {
    /**
     * With the default threshold, debug and above are written and verbose is dropped.
     */
    private static int level = Log.DEBUG;

    public static void UpdateLog(int logLevel) {
        level = logLevel;
    }

    static void write(int priority, String tag, String msg) {
        // Example: with level 4 (INFO), a DEBUG (3) call is dropped and a WARN (5) call is
        // written.
        if (priority >= level) {
            // String.valueOf turns a null message into the text "null".
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(Throwable t) {
        write(Log.ERROR, "ATLog", GetStackTrace(t));
    }

    public static void d_f(String tag, String format, Object... args) {
        // The format string is expanded even when the line is then dropped by the threshold.
        write(Log.DEBUG, tag, String.format(format, args));
    }

    public static void i_f(String tag, String format, Object... args) {
        write(Log.INFO, tag, String.format(format, args));
    }

    public static void w_f(String tag, String format, Object... args) {
        write(Log.WARN, tag, String.format(format, args));
    }

    public static void e_f(String tag, String format, Object... args) {
        write(Log.ERROR, tag, String.format(format, args));
    }

    /** The stack of the calling thread. */
    public static String GetStackTrace() {
        // A new Throwable records the calling thread's stack. Its first line reads as a Throwable
        // with the message stack.
        return GetStackTrace(new Throwable("stack"));
    }

    public static String GetStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
