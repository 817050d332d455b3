/*
 * Application class that calls MultiDex.install once the base context is attached, so secondary
 * dex files load before other app code runs.
 */
package com.veltavio.smartonepass;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class SmartOnePassApplication extends MultiDexApplication {

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

}
