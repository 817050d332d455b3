/*
 * Clears the cached "media_data" preference by writing an empty string when the device finishes
 * booting or the SIM state changes. Both actions lead to the same reset, and any other action is
 * only logged.
 */
package com.veltavio.smartonepass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavio.android.util.ATLog;
import com.veltavio.smartonepass.utils.SharedPreUtil;

public class MediaChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "MediaChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before it is checked, so actions that change nothing are logged
        // too.
        ATLog.d_f(TAG, "onReceive %s", intent.getAction());

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreUtil.setString(context, "media_data", "");
        } else if(intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
            SharedPreUtil.setString(context, "media_data", "");
        }
    }
}
