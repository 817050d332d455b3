/*
 * Logs a byte array at debug level as its length in brackets followed by two uppercase hex digits
 * per byte. For example, {0x0A, 0xFF} gives "[2] 0AFF".
 */
package com.veltavio.android.util;

/** Packet dumps for the log. */
public class Util {
    public static void DumpPacket(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        ATLog.d(tag, "[" + data.length + "] " + sb);
    }
}
