/*
 * HMAC-SHA1 helpers plus an HKDF-style extract and expand built on them. createHMac builds a Mac
 * keyed through createKeySpec. digestBytes computes one MAC and resets the Mac so the same
 * instance can be reused. extract keys the Mac with the salt and hashes the input, while expand
 * chains MAC blocks over the key it is given, cutting the result to the requested length.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.channel.io.ATByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1计算工具
 */
final public class HMACSHA1 {

    /**
     * 算法名称
     */
    public static final String HMAC_ALGORITHM = "HmacSHA1";

    /**
     * 生成Mac
     */
    public static Mac createHMac(byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        // The MAC length is passed so that createKeySpec can size its fallback key when no key
        // bytes are given.
        mac.init(createKeySpec(key, mac.getMacLength(), HMAC_ALGORITHM));
        return mac;
    }

    /**
     * 生成秘钥对象，秘钥为空时使用全零秘钥
     */
    public static Key createKeySpec(byte[] key, int macLength, String hmacAlgorithm) {
        // A null or empty key does not fail. It falls through to a zero-filled key that is
        // macLength bytes long.
        if (key != null && key.length > 0) {
            return new SecretKeySpec(key, hmacAlgorithm);
        }
        return new SecretKeySpec(new byte[macLength], hmacAlgorithm);
    }

    /**
     * 生成摘要
     */
    public static byte[] digestBytes(byte[] arr, Mac mac) {
        try {
            return mac.doFinal(arr);
        } finally {
            // The reset runs in finally, even when doFinal throws, so the Mac is ready for the
            // next call. expand relies on this by reusing one Mac for every block.
            mac.reset();
        }
    }

    /**
     * HKDF扩展：由伪随机秘钥和附加信息生成指定长度的输出
     */
    public static byte[] expand(byte[] prk, byte[] info, int outLen)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac hmac = createHMac(prk);
        ByteArrayOutputStream out = new ATByteArrayOutputStream();
        byte[] T = new byte[0];
        int macLen = hmac.getMacLength();
        // This is ceiling division. For example, outLen 50 with macLen 20 gives (50+19)/20 = 3
        // blocks, which produce 60 bytes.
        int blockcount = (outLen + macLen - 1) / macLen;
        for (int i = 0; i < blockcount; i++) {
            // Each block's input is the previous block T (empty on the first pass), then info,
            // then a one-byte counter.
            byte[] buff = new byte[T.length + info.length + 1];
            System.arraycopy(T, 0, buff, 0, T.length);
            System.arraycopy(info, 0, buff, T.length, info.length);
            // The counter starts at 1, so the first block hashes info followed by 0x01.
            buff[T.length + info.length] = (byte) (i + 1);
            T = digestBytes(buff, hmac);
            try {
                out.write(T);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] res = new byte[outLen];
        // Only the first outLen bytes of the concatenated blocks are returned. In the example
        // above, 50 of the 60 bytes are kept.
        System.arraycopy(out.toByteArray(), 0, res, 0, outLen);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * HKDF提取：以盐为秘钥计算输入的摘要
     */
    public static byte[] extract(byte[] salt, byte[] ikm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The salt becomes the MAC key. A null or empty salt goes through the same zero-key
        // fallback in createKeySpec.
        Mac hmac = createHMac(salt);
        return digestBytes(ikm, hmac);
    }

}
