package com.veltavio.smartonepass.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preference file (media cache, unsupported USIM). */
public class SharedPreUtil {
    public static final String PREF_NAME = "smartonepass";

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
