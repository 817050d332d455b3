package com.talnobex.utils;

public class LittleEndianUtils {

    /**
     * Writes value into buffer[offset..offset+3], least significant byte first.
     */
    public static void writeInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
