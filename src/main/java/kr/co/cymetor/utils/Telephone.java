package kr.co.cymetor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's serial number and phone number; null when the phone cannot tell. */
public class Telephone {

    public static String getSimSerialNumber(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (RuntimeException e) {
            LOG.error(e);
            return null;
        }
    }

    public static String getMdn(Context context) {
        try {
            String mdn = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (mdn != null && mdn.startsWith("+82")) {
                mdn = "0" + mdn.substring(3);
            }
            return mdn;
        } catch (RuntimeException e) {
            LOG.error(e);
            return null;
        }
    }
}
