package kr.co.cymetor.utils;

/** Byte, BCD and text helpers of the card records. */
public class Util {

    public static String byteArrayToHexString(byte[] data) {
        return BinaryUtil.toHexString(data);
    }

    public static String getHexString(byte[] data) {
        return BinaryUtil.toHexString(data);
    }

    public static String getHexChar(byte b) {
        return BinaryUtil.toHexString(b);
    }

    /** Unpacks len BCD bytes of src from srcOff into two ASCII digits each in dst from dstOff (callers pass dst first). */
    public static void UnPackData(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
        for (int i = 0; i < len; i++) {
            int b = src[srcOff + i] & 0xFF;
            dst[dstOff + i * 2] = (byte) Character.forDigit(b >> 4, 16);
            dst[dstOff + i * 2 + 1] = (byte) Character.forDigit(b & 0x0F, 16);
        }
    }

    /** Length of a zero-terminated byte string. */
    public static int STRLEN(byte[] data) {
        int i = 0;
        while (i < data.length && data[i] != 0) {
            i++;
        }
        return i;
    }

    /** Length left of data[start..start+len) once the trailing pad characters and zeros are cut. */
    public static int TrimRight(byte[] data, int start, char pad, int len) {
        int n = len;
        while (n > 0 && (data[start + n - 1] == (byte) pad || data[start + n - 1] == 0)) {
            n--;
        }
        return n;
    }

    /** Little-endian integer of len bytes. */
    public static int BytesToInt(byte[] data, int offset, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (data[offset + i] & 0xFF);
        }
        return v;
    }

    /** Big-endian integer of len bytes. */
    public static int BytesToIntByBidEndian(byte[] data, int offset, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (data[offset + i] & 0xFF);
        }
        return v;
    }

    public static void DumpPacket(String title, byte[] data, int len) {
        LOG.debug(title + " [" + len + "] " + BinaryUtil.toHexString(data, 0, len));
    }
}
