/*
 * Turns an implicit service intent into an explicit one by asking the package manager which
 * services answer it. BindSession needs this, because bindService is used with explicit intents.
 */
package com.veltavio.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AndroidUtils {

    /** The implicit service intent made explicit, or null unless exactly one service answers it. */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // No match gives null, and so do two or more matches. An action that several packages
        // answer therefore cannot be bound.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        // The copy keeps the original's action and extras and adds only the chosen component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }
}
