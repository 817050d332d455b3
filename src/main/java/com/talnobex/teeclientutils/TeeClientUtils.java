/*
 * Static entry point that keeps one application Context and one shared SessionList, and forwards
 * bind and unbind requests for a named target to that list. The list's BindReturnCode becomes an
 * int: 0 for OK, 1 for OVERLOAD and 2 for any other code.
 */
package com.talnobex.teeclientutils;

import android.content.Context;
import android.util.Log;

import com.talnobex.teeclient.BindSession;

public class TeeClientUtils {

    /* Debugging */
    public static final String LOG_TAG = TeeClientUtils.class.getSimpleName() + "_JAVA";

    public static Context cont_;
    public static SessionList session_list_ = new SessionList();

    public static void registerContext(Context cont) {
        Log.i(LOG_TAG, "registerContext");
        // bind hands this field to the session list, so registerContext has to run first, or bind
        // passes null.
        cont_ = cont.getApplicationContext();
    }

    public static int bind(String target) {
        Log.i(LOG_TAG, "bind");
        Log.d(LOG_TAG, "    Target : " + target);

        BindSession.BindReturnCode ret;

        ret = session_list_.bind(cont_, target);

        switch (ret) {
            case OK: return 0;
            case OVERLOAD: return 1;
            default: return 2;
        }
    }

    public static int unbind(String target) {
        Log.i(LOG_TAG, "unbind");
        Log.d(LOG_TAG, "    Target : " + target);

        BindSession.BindReturnCode ret;
        ret = session_list_.unbind(target);
        switch (ret) {
            case OK: return 0;
            case OVERLOAD: return 1;
            default: return 2;
        }

    }

}
