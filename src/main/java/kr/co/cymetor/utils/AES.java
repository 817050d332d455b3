/*
 * AES encryption and decryption with one static key shared by all calls, which setKey must set
 * before use. Encryption puts the cipher's IV, when it has one, ahead of the ciphertext, and
 * decryption reads it back from the front for any mode but ECB; encryptToString passes that result
 * to Base64.encode. Null or empty input, and any exception, give null, or an empty string from
 * encryptToString.
 */
package kr.co.cymetor.utils;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    public static byte[] keyBytes = null;

    public static void setKey(byte[] key) {
        keyBytes = key;
    }

    public static byte[] encrypt(byte[] bytes, String transform) {
        byte[] result = null;
        if (bytes != null && bytes.length != 0) {
            try {
                Cipher e = Cipher.getInstance(transform);
                // 1 is Cipher.ENCRYPT_MODE; with no IV given, a chained mode makes a random one,
                // which withIv reads back.
                e.init(1, getKey());
                result = withIv(e, e.doFinal(bytes));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static byte[] decrypt(byte[] bytes, String transform) {
        byte[] result = null;
        if (bytes != null && bytes.length != 0) {
            try {
                Cipher e = Cipher.getInstance(transform);
                // A chained mode reads its IV from the first block, where encrypt puts it.
                String[] parts = transform.split("/");
                // For "AES/CBC/PKCS5Padding" this is 16, the AES block size, so bytes 0 to 15 are
                // the IV and the rest is decrypted; for "AES/ECB/PKCS5Padding" or a bare "AES" it
                // is 0 and the whole input is ciphertext.
                int iv = parts.length > 1 && !parts[1].equalsIgnoreCase("ECB") ? e.getBlockSize() : 0;
                if (iv > 0) {
                    // 2 is Cipher.DECRYPT_MODE.
                    e.init(2, getKey(), new IvParameterSpec(bytes, 0, iv));
                } else {
                    e.init(2, getKey());
                }
                result = e.doFinal(bytes, iv, bytes.length - iv);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String encryptToString(byte[] bytes, String transform) {
        String result = "";
        if (bytes != null && bytes.length != 0) {
            try {
                Cipher e = Cipher.getInstance(transform);
                e.init(1, getKey());
                byte[] eb = withIv(e, e.doFinal(bytes));
                result = Base64.encode(eb);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /** A chained mode's random IV goes ahead of the ciphertext, so that decrypt can read it. */
    private static byte[] withIv(Cipher cipher, byte[] body) {
        // getIV gives null in ECB mode, so the ciphertext comes back unchanged.
        byte[] iv = cipher.getIV();
        if (iv == null) {
            return body;
        }
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public static Key getKey() {
        // Built from keyBytes on each call; if setKey was never called, SecretKeySpec throws on
        // the null key and the callers catch it.
        return new SecretKeySpec(keyBytes, "AES");
    }
}
