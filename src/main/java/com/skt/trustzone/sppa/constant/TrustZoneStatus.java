/*
 * Byte status codes for binding, container creation and TA download, with checks that test them.
 */
package com.skt.trustzone.sppa.constant;

public class TrustZoneStatus {
    public static final byte UNBIND_SERVICE = 0x00;
    public static final byte BIND_SERVICE = 0x01;
    public static final byte CONNECT_SE = 0x02;

    public static final byte CREATE_ROOT_CONTAINER = 0x11;
    public static final byte CREATE_SP_CONTAINER = 0x12;

    public static final byte NOT_AVAILABLE = (byte) 0xF1;

    public static final byte CREATE_TA_CONTAINER = 0x21;
    public static final byte DOWNLOAD_TA_PERSO = 0x22;
    public static final byte DOWNLOAD_TA_BINARY = 0x23;

    public static final byte READY = 0x31;

    public static boolean IsAvailable(int status)
    {
        // NOT_AVAILABLE is the byte 0xF1, which widens to the int -15. Only -15 counts as
        // unavailable; 241 does not.
        return (status != NOT_AVAILABLE);
    }

    public static boolean IsReady(int status)
    {
        // Ready means a status of at least 0x31: READY (49) passes, while DOWNLOAD_TA_BINARY (35)
        // fails.
        return (status > READY - 1);
    }

    public static boolean IsWaiting(int status)
    {
        return (status == UNBIND_SERVICE);
    }
}
