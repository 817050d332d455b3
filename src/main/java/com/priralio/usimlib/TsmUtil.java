/*
 * Static logging helpers with one global level threshold and tag, plus two helpers for the TSM
 * proxy app: one opens its store page and one reads its installed version code.
 */
package com.priralio.usimlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class TsmUtil {
    /**
     * Messages are logged only when their level is at least this value. With the default 7, both
     * the error helpers (level 6) and the debug helper (level 3) are suppressed until setLogLevel
     * lowers it. Example: setLogLevel(6) lets errors through but not debug.
     */
    public static int LOG_LEVEL = 7;
    public static String logTag = "UsimLib";

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void logWithThrowable(int level, String tag, String description, Throwable th) {
        if (level >= LOG_LEVEL) {
            // Always written at verbose priority under logTag as "tag, description"; the level
            // passed in only decides whether it is written at all.
            Log.v(logTag, tag + ", " + description, th);
        }
    }

    public static void logErrorWithThrowable(String tag, String description, Throwable th) {
        logWithThrowable(6, tag, description, th);
    }

    public static void log(int level, String tag, String description) {
        if (level >= LOG_LEVEL) {
            Log.v(logTag, tag + ", " + description);
        }
    }

    public static void logDebug(String tag, String description) {
        log(3, tag, description);
    }

    public static void logError(String tag, String description) {
        log(6, tag, description);
    }

    public static void startActivityForPlayStorePageOfTsmProxy(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Opens the store's details page for the proxy package through an ACTION_VIEW intent.
        // startActivity throws if no app handles the market scheme.
        intent.setData(Uri.parse("market://details?id=com.priralio.tsmproxy"));
        context.startActivity(intent);
    }

    public static int getTsmProxyVersion(Context context) {
        int versionCode;
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo("com.priralio.tsmproxy", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 means the package is not installed, so callers can treat any negative result as
            // absent before comparing against a required version.
            versionCode = -1;
        }
        return versionCode;
    }
}
