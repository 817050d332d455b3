/*
 * Static helpers that read device, carrier and network facts from Android system services and
 * build settings, returning them as strings or flags. The class holds no fields, so each method
 * works only from the Context it is given and the Build values. Carrier names and phone numbers
 * are normalized toward Korean formats, and getUniqueDeviceId chooses between the ANDROID_ID
 * setting and the Wi-Fi MAC address by API level.
 */
package com.veltavio.smartonepass.hardware;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
    public DeviceInfo() {
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOperatorCode(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getOperatorName(Context context) {
        String operator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String telecorp = "UKOWN";
        // Matches by lowercase prefix: a name starting "SKT" maps to "SKT", "LG" to "LGT", "olleh"
        // or "kt" to "KT", and anything else to "UKOWN"; for example "olleh" gives "KT".
        if (operator.toLowerCase().startsWith("skt")) {
            telecorp = "SKT";
        } else if (operator.toLowerCase().startsWith("lg")) {
            telecorp = "LGT";
        } else if (!operator.toLowerCase().startsWith("olleh") && !operator.toLowerCase().startsWith("kt")) {
            telecorp = "UKOWN";
        } else {
            telecorp = "KT";
        }

        return telecorp;
    }

    public static String getOsFingerPrint() {
        return Build.FINGERPRINT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null, which becomes an empty string so the prefix check below
        // still works.
        String mPhoneNumber = telephonyManager.getLine1Number() == null ? "" : telephonyManager.getLine1Number();
        // Only +82 numbers are rewritten: "+82-10-0000-0000" loses its dashes to "+821000000000"
        // and then becomes "01000000000"; other numbers keep any dashes they have.
        if(mPhoneNumber.startsWith("+82")) {
            mPhoneNumber = mPhoneNumber.replace("-", "").replace("+82", "0");
        }

        return mPhoneNumber;
    }

    public static String getSimOperatorCode(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    public static String getUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static String getUniqueDeviceId(Context context) {
        // From API 23 on, the ANDROID_ID setting is returned uppercased in the default locale;
        // older versions fall back to the colon-free Wi-Fi MAC address.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?

                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID).toUpperCase(Locale.getDefault()) : getWifiEnabledMacAddr(context);
    }

    public static String getWifiEnabledMacAddr(Context context) {
        WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String macAddr = wifiMan.getConnectionInfo().getMacAddress();
        // When no address is reported and Wi-Fi is off, Wi-Fi is switched on just long enough to
        // read it and then switched back off; if Wi-Fi was already on it is left alone.
        if(macAddr == null && (!wifiMan.isWifiEnabled())) {
            wifiMan.setWifiEnabled(true);
            macAddr = wifiMan.getConnectionInfo().getMacAddress();
            wifiMan.setWifiEnabled(false);
        }
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null or empty
        // result collapses to an empty string.
        if(macAddr != null && !macAddr.equals("")) {
            macAddr = macAddr.replaceAll(":", "");
        } else {
            macAddr = "";
        }
        return macAddr;
    }

    @TargetApi(16)
    public static void goNfcSettingMenu(Context context) {
        // Below API 16 the general wireless settings screen opens instead of the NFC screen.
        if(Build.VERSION.SDK_INT < 16) {
            context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        } else {
            context.startActivity(new Intent("android.settings.NFC_SETTINGS"));
        }

    }

    public static boolean hasPhoneNumber(Context context) {
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = mgr.getLine1Number();
        // Unlike getPhoneNumber, this looks at the raw number without normalization and is true
        // only when it is non-null and non-empty.
        return phoneNumber != null && phoneNumber.length() != 0;
    }

    public static boolean isAvailableCall(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info_m = cm.getNetworkInfo(0);
        NetworkInfo info_w = cm.getNetworkInfo(1);
        NetworkInfo info_w_m = cm.getNetworkInfo(6);
        // Devices may lack any of these network types, in which case the info is null
        return (info_m != null && info_m.isConnected()) || (info_w != null && info_w.isConnected()) || (info_w_m != null && info_w_m.isConnected());
    }
}
