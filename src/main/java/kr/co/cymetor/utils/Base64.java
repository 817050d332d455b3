package kr.co.cymetor.utils;

/** Base64 text of bytes (AES). */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
