package com.talnobex.components.thpagent.agent;

import com.talnobex.utils.HexUtils;
import com.talnobex.utils.LittleEndianUtils;

import java.security.SecureRandom;

/**
 * Generates the ISUID as a hex string of 16 bytes:
 * | Byte 0                           | Byte 3
 * +----------------------------------+
 * |            SiP id (4B, LE)       |
 * +----------------------------------+
 * | Byte 4                           | Byte 7
 * +----------------------------------+
 * |            WB id (4B, LE)        |
 * +----------------------------------+
 * | Byte 8                           | Byte 15
 * +----------------------------------+
 * |            random (8B)           |
 * +----------------------------------+
 */
public class ISUIDGenerator {
    /**
     * Public and non-final, so assigning either field changes every ISUID generated afterwards.
     */
    public static int TALNOBEX_SiPID = 4;
    public static int ANDROID_WB_ID = -2147483647;

    public static String generate() {
        byte[] random = new byte[8];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(random);

        byte[] ISUID = new byte[16];
        // 4 is written little-endian as bytes 04 00 00 00.
        LittleEndianUtils.writeInt(ISUID, 0, TALNOBEX_SiPID);
        // -2147483647 is 0x80000001, written little-endian as 01 00 00 80.
        LittleEndianUtils.writeInt(ISUID, 4, ANDROID_WB_ID);

        // Only bytes 8 to 15 differ between calls.
        System.arraycopy(random, 0, ISUID, 8, random.length);

        // 16 bytes give a 32-character hex string.
        return HexUtils.toHexString(ISUID);
    }
}
