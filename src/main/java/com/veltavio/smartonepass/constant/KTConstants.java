/*
 * Supplies KT USIM keys by reading them from the app's manifest meta-data instead of holding them
 * in code. GetUFINKey picks a test or a real key name, but TEST() is final and returns false in
 * the parent, so only the real key name is ever looked up.
 */
package com.veltavio.smartonepass.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.veltavio.secure.usimkt.IKTUSIMConstants;

public class KTConstants extends AbstractConstants implements IKTUSIMConstants {
    public static final String TAG = KTConstants.class.getSimpleName();

    @Override
    public String GetAIDKey(Context context) {
        return this.getMetaData(context, "KT_AID_KEY");
    }

    @Override
    public String GetUFINKey(Context context) {
        if (this.TEST()) {
            return this.getMetaData(context, "KT_UFIN_KEY_TEST");
        } else {
            return this.getMetaData(context, "KT_UFIN_KEY_REAL");
        }
    }

    /**
     * Looks up the app's own ApplicationInfo with meta-data and returns the string under key. If
     * the package lookup fails, it prints the trace and returns the empty string. A key missing
     * from the bundle gives null.
     */
    public final String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
