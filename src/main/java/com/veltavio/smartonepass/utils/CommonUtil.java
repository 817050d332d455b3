/*
 * Reads version data of this app or another installed package from PackageManager, and hashes text
 * to hex. The version methods throw NameNotFoundException when the package is not installed.
 */
package com.veltavio.smartonepass.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    public static int getCurrentVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return getPackageVersionCode(context, context.getPackageName());
    }

    public static String getCurrentVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getPackageVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and %02x pads to two
                // digits. So byte 0x0A becomes "0a" and the result is always 64 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Callers get null instead of an exception when the digest is unavailable.
            return null;
        }
    }
}
