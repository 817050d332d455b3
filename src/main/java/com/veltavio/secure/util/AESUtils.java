/*
 * Static AES helpers that encrypt and decrypt byte arrays in CBC mode, with or without PKCS5
 * padding, plus manual PKCS5 pad and unpad routines. Each Encode and Decode overload only chooses
 * key, IV and input ranges and forwards to the eleven-argument DoFinal, which builds the key spec
 * and cipher and turns any failure into SecureException. Unless explicit ranges are passed, the
 * key is cut down to a multiple of 16 bytes and the IV is the first 16 bytes of iv.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.exception.SecureException;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    public static final String CBC_NOPAD = "AES/CBC/NoPadding";
    public static final String CBC_PKCS5 = "AES/CBC/PKCS5Padding";

    public static final byte[] DEFAULT_IV = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Appends 1 to 16 pad bytes, each holding the pad count, up to the next multiple of 16 above
     * the input; 5 bytes become 16 with eleven 0x0B bytes, and 16 bytes become 32 with sixteen
     * 0x10 bytes.
     */
    public static byte[] AddPKCS5Padding(byte[] array) {
        // Holds the padded total length, not the pad count: 16 - 5 + 5 = 16 for a 5-byte input.
        int pad_cnt = 16 - (array.length % 16) + array.length;
        byte[] buff = new byte[pad_cnt];
        System.arraycopy(array, 0, buff, 0, array.length);
        for (int ii = array.length; ii < buff.length; ii++) {
            buff[ii] = (byte) (buff.length - array.length);
        }
        return buff;
    }

    /**
     * The key length is rounded down to a multiple of 16: a 20-byte key uses its first 16 bytes
     * and a 32-byte key all 32, while a key under 16 bytes gives an empty key spec whose failure
     * surfaces as SecureException.
     */
    public static byte[] Decode(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, 0, orgin.length, CBC_PKCS5,
                Cipher.DECRYPT_MODE);
    }

    /**
     * A p_iLength of 0 is replaced by orgin.length, so with p_iStartIdx 0 the whole array is
     * decoded.
     */
    public static byte[] Decode(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength)
            throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, p_iStartIdx,
                (p_iLength == 0) ? orgin.length : p_iLength, CBC_PKCS5, Cipher.DECRYPT_MODE);
    }

    public static byte[] Decode(byte[] key, int keyIdx, int keyLen, byte[] iv, int ivIdx, int ivLen, byte[] orgin,
            int p_iStartIdx, int p_iLength) throws SecureException {
        return DoFinal(key, keyIdx, keyLen, iv, ivIdx, ivLen, orgin, p_iStartIdx,
                (p_iLength == 0) ? orgin.length : p_iLength, CBC_PKCS5, Cipher.DECRYPT_MODE);
    }

    /**
     * Always takes exactly the first 16 key bytes, so longer keys still give AES-128 and shorter
     * ones fail with SecureException.
     */
    public static byte[] Decode128(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, 16, iv, 0, 16, orgin, 0, orgin.length, CBC_PKCS5, Cipher.DECRYPT_MODE);
    }

    /**
     * Unlike Decode, a p_iLength of 0 is passed through unchanged rather than meaning the whole
     * array.
     */
    public static byte[] Decode128(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength)
            throws SecureException {
        return DoFinal(key, 0, 16, iv, 0, 16, orgin, p_iStartIdx, p_iLength, CBC_PKCS5, Cipher.DECRYPT_MODE);
    }

    /**
     * Without padding the input length must be a multiple of 16, otherwise the cipher fails and
     * SecureException is thrown; any pad bytes stay in the result for RemovePKCS5Padding to strip.
     */
    public static byte[] DecodeNopad(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, 0, orgin.length, CBC_NOPAD,
                Cipher.DECRYPT_MODE);
    }

    public static byte[] DecodeNopad(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength)
            throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, p_iStartIdx, p_iLength, CBC_NOPAD,
                Cipher.DECRYPT_MODE);
    }

    /**
     * The whole key array is used, so its length must be a valid AES size of 16, 24 or 32 bytes; a
     * null iv initializes the cipher with the key alone.
     */
    public static byte[] DoFinal(byte[] key, byte[] iv, byte[] orgin, String trans_type, int mode)
            throws SecureException {
        try {
            Key keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance(trans_type);
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(mode, keySpec, ivSpec);
            }

            byte[] result = cipher.doFinal(orgin);
            return result;
        } catch (Exception e) {
            // Only the message of the original exception is carried into SecureException.
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * Works like the form above but ciphers only p_iLength bytes starting at p_iStartIdx.
     */
    public static byte[] DoFinal(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength,
            String trans_type, int mode) throws SecureException {
        try {
            Key keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance(trans_type);
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(mode, keySpec, ivSpec);
            }

            byte[] result = cipher.doFinal(orgin, p_iStartIdx, p_iLength);
            return result;
        } catch (Exception e) {
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * The key spec takes keyLen bytes from keyIdx and the IV ivLen bytes from ivIdx, so both can
     * be sliced out of larger buffers.
     */
    public static byte[] DoFinal(byte[] key, int keyIdx, int keyLen, byte[] iv, int ivIdx, int ivLen, byte[] orgin,
            int p_iStartIdx, int p_iLength, String trans_type, int mode) throws SecureException {
        try {
            Key keySpec = new SecretKeySpec(key, keyIdx, keyLen, "AES");
            Cipher cipher = Cipher.getInstance(trans_type);
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv, ivIdx, ivLen);
                cipher.init(mode, keySpec, ivSpec);
            }

            byte[] result = cipher.doFinal(orgin, p_iStartIdx, p_iLength);
            return result;
        } catch (Exception e) {
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * Follows the same rules as Decode: the key is rounded down to a multiple of 16, the IV is the
     * first 16 bytes, and the whole input is padded with PKCS5.
     */
    public static byte[] Encode(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, 0, orgin.length, CBC_PKCS5,
                Cipher.ENCRYPT_MODE);
    }

    /**
     * A p_iLength of 0 is replaced by orgin.length, as in the matching Decode.
     */
    public static byte[] Encode(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength)
            throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, p_iStartIdx,
                (p_iLength == 0) ? orgin.length : p_iLength, CBC_PKCS5, Cipher.ENCRYPT_MODE);
    }

    public static byte[] Encode(byte[] key, int keyIdx, int keyLen, byte[] iv, int ivIdx, int ivLen, byte[] orgin,
            int p_iStartIdx, int p_iLength) throws SecureException {
        return DoFinal(key, keyIdx, keyLen, iv, ivIdx, ivLen, orgin, p_iStartIdx,
                (p_iLength == 0) ? orgin.length : p_iLength, CBC_PKCS5, Cipher.ENCRYPT_MODE);
    }

    /**
     * Takes the fixed 16-byte key slice, as Decode128 does.
     */
    public static byte[] Encode128(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, 16, iv, 0, 16, orgin, 0, orgin.length, CBC_PKCS5, Cipher.ENCRYPT_MODE);
    }

    /**
     * The input must already be a multiple of 16 bytes; AddPKCS5Padding can prepare it.
     */
    public static byte[] EncodeNopad(byte[] key, byte[] iv, byte[] orgin) throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, 0, orgin.length, CBC_NOPAD,
                Cipher.ENCRYPT_MODE);
    }

    public static byte[] EncodeNopad(byte[] key, byte[] iv, byte[] orgin, int p_iStartIdx, int p_iLength)
            throws SecureException {
        return DoFinal(key, 0, key.length - (key.length % 16), iv, 0, 16, orgin, p_iStartIdx, p_iLength, CBC_NOPAD,
                Cipher.ENCRYPT_MODE);
    }

    /**
     * Reads the last byte as the pad count and keeps everything before it; 16 bytes ending in 0x0B
     * give the first 5 bytes.
     */
    public static byte[] RemovePKCS5Padding(byte[] array) {
        int ePadded, oriLen;
        // The byte is signed, so a final byte of 0x80 or more makes oriLen exceed the array
        // length, and arraycopy then throws.
        ePadded = array[array.length - 1];
        oriLen = array.length - (ePadded);
        byte[] buff = new byte[oriLen];
        System.arraycopy(array, 0, buff, 0, oriLen);
        return buff;
    }

}
