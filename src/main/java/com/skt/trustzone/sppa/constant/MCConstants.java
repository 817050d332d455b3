/*
 * Builds file paths under a registry directory, picked once at class load from the Android SDK
 * level, plus fixed device node and key file paths. SP and trustlet container paths are formatted
 * on each call from an SP id through ByteUtils.SPIDTONAME.
 */
package com.skt.trustzone.sppa.constant;

import android.os.Build;

import com.veltavio.secure.util.ByteUtils;
import com.skt.trustzone.sppa.TrustZoneConstants;

/** Registry constants */
public class MCConstants {
    /**
     * MOBICORE_REGISTRY_PATH
     */
    public static final String MC_REGISTRY_PATH;
    static {
        // Example: SDK_INT 26 fails the first test and passes the second, giving
        // /data/misc/mcRegistry. SDK 28 and above take the vendor path.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            MC_REGISTRY_PATH = "/data/app/mcRegistry";
        } else if (android.os.Build.VERSION.SDK_INT < 28) {
            MC_REGISTRY_PATH = "/data/misc/mcRegistry";
        } else {
            MC_REGISTRY_PATH = "/data/vendor/mcRegistry";
        }
    }

    /**
     * This field must stay after the static block. MC_REGISTRY_PATH is a blank final assigned
     * there, and static initializers run in text order.
     */
    public static final String ROOT_CONT_PATH = MC_REGISTRY_PATH + "/00000000.rootcont";

    public static final String GetRootContPath() { return ROOT_CONT_PATH; }

    public static final String SP_CONT_PATH_FORMAT = MC_REGISTRY_PATH + "/%s.spcont";

    public static long SPID() {
        return TrustZoneConstants.SPID();
    }

    public long toLong() { return Long.parseLong(value); }

    @Override
    public String toString() { return value; }

    public static final String GetSPContPath(long spId) {
        return String.format(SP_CONT_PATH_FORMAT, ByteUtils.SPIDTONAME(spId));
    }

    public static final String TLT_CONT_PATH_FORMAT = MC_REGISTRY_PATH + "/%s.%s.tlcont";

    public static final String GetTltContPath(long spId, String UUID) {
        // The UUID fills the first slot and the SP name the second, the reverse of the parameter
        // order.
        return String.format(TLT_CONT_PATH_FORMAT, UUID, ByteUtils.SPIDTONAME(spId));
    }


    public static final String DEV_MOBICORE = "/dev/mobicore";
    public static final String DEV_MOBICORE_USER = "/dev/mobicore-user";

    public String value;

    /**
     * ROOT KEY
     */
    public static final String GetRootKey() { return "/efs/00000000.authtokcont"; }
    public static final String GetRootKeyBackup() { return "/efs/00000000.authtokcont.backup"; }

    public static final boolean RELOAD_TRUSTLET = true;

}
