/*
 * Converts bytes to lowercase hex, two digits per byte, so {0x0A, (byte)0xFF} gives "0aff".
 */
package com.talnobex.utils;

public class HexUtils {

    public static String toHexString(byte[] data) {
        final StringBuilder builder = new StringBuilder(data.length);
        for (int i = 0; i < data.length; i++) {
            builder.append(String.format("%02x", data[i]));
        }
        return builder.toString();
    }
}
