package kr.co.cymetor.utils;

import android.util.Log;

/** Library log: one tag for the whole library; debug lines are dropped in release mode. */
public class LOG {
    private static String tag = "cymetor";
    private static boolean releaseMode = false;

    public static void setLogTag(String logTag) {
        tag = logTag;
    }

    public static void setReleaseMode(boolean release) {
        releaseMode = release;
    }

    public static void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void debug(String msg) {
        if (!releaseMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
