/*
 * Declares the native init and platform-context entry points, and loads the Tee, TeeJni and
 * otainit libraries in that order when the class is first initialized.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;

public final class NativeWrapper {
    public static native InitializationResult otainit(int timeout, String tamServerURL, String caFolderPath, byte[] SA, byte[] PA, byte[] remoteChallenge);
    public static native void registerPlatformContext(Object context);
    public static Context context = null;
    static {
        try {
            System.loadLibrary("Tee");
        } catch (UnsatisfiedLinkError e) {
            // A missing Tee library is rethrown with a dependency hint and the original message;
            // later load failures propagate unchanged.
            throw new UnsatisfiedLinkError("Missing libTeeClient library. Did you add TeeClient.aar to your app dependencies?\nOriginal error:"+e.getMessage());
        }
        System.loadLibrary("TeeJni");
        System.loadLibrary("otainit");
    }
}
