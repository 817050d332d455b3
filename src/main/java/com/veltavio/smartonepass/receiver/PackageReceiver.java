/*
 * Forwards package-added broadcasts to one listener; addInstallReceiver sets it and a later call
 * replaces it.
 */
package com.veltavio.smartonepass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavio.smartonepass.receiver.callback.PackageInstallListener;

/** Hands the name of a newly added package to the listener. */
public class PackageReceiver extends BroadcastReceiver {

    public PackageInstallListener mListener;

    public void addInstallReceiver(PackageInstallListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_PACKAGE_ADDED with data and a listener set is forwarded. The scheme-specific
        // part of its package: URI is the package name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null && mListener != null) {
            mListener.onPackageInstalled(intent.getData().getSchemeSpecificPart());
        }
    }
}
