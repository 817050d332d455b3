package com.veltavio.smartonepass.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {

    public static boolean IsInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** One answer for each package, in the same order. */
    public static boolean[] IsInstalledPackage(Context context, String[] packageNames) {
        boolean[] installed = new boolean[packageNames.length];
        for (int i = 0; i < packageNames.length; i++) {
            installed[i] = IsInstalledPackage(context, packageNames[i]);
        }
        return installed;
    }

    /** Opens the store page of the package. */
    public static void InstallPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the store page of this app. */
    public static void Update(Context context) {
        InstallPackage(context, context.getPackageName());
    }
}
