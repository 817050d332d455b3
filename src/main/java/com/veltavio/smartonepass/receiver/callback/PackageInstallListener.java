/*
 * Callback interface that passes the name of an installed package to its implementer.
 */
package com.veltavio.smartonepass.receiver.callback;

public interface PackageInstallListener {
    void onPackageInstalled(String packageName);
}
