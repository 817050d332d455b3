/*
 * Encrypts content of any length with a hybrid scheme. A random 16-byte AES key is RSA-encrypted
 * into a fixed 128-byte header, and the content is AES-128 encrypted after it. Decoding reverses
 * this layout. The overloads only convert between Base64 text, key bytes, PublicKey and strings
 * before reaching the core RSACapEncode(PublicKey, byte[]) and RSACapDecode(PrivateKey, byte[]).
 */
package com.veltavio.secure.util;

import com.veltavio.secure.exception.SecureException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * RSA大内容加解密工具类
 *
 */
public class RSACapUtils {
	public static final String ALG_SHA1PRNG = "SHA1PRNG";
	public static final int DEFAULT_KEY = 1024;
	/**
	 * Shared by every encode call to make the AES keys. It stays null if the SHA1PRNG instance
	 * cannot be created.
	 */
	public static SecureRandom random = null;

	static {
		try {
			random = SecureRandom.getInstance(ALG_SHA1PRNG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成RSA秘钥对
	 */
	public static final KeyPair GenerateRSA() throws SecureException{
		return RSAUtils.GenerateRSA(DEFAULT_KEY);
	}

	/**
	 * 公钥加密
	 */
	public static final String RSACapBase64Encode(String publickey, String plaintext) throws SecureException{
		// The Base64 key text is decoded to bytes, and the plaintext is converted with the
		// platform default charset.
		return RSACapBase64Encode(Base64Utils.DecodeByte(publickey), plaintext.getBytes());
	}

	/**
	 * 私钥解密
	 */
	public static final byte[] RSACapDecode(PrivateKey prikey, byte[] input) throws SecureException{
		// The first 128 bytes (1024/8) are RSA-decrypted to recover the AES key. The rest, from
		// offset 128, is AES-decrypted with the default IV.
		return AESUtils.Decode128(RSAUtils.RSADecode(prikey, input, 0, DEFAULT_KEY / 8), AESUtils.DEFAULT_IV, input, DEFAULT_KEY / 8, input.length - DEFAULT_KEY / 8);
	}

	/**
	 * 公钥加密
	 */
	public static final byte[] RSACapEncode(byte[] publickey, byte[] input) throws SecureException{
		// The key bytes are turned into a PublicKey by RSAUtils.PublicKeyFromModulus.
		return RSACapEncode(RSAUtils.PublicKeyFromModulus(publickey), input);
	}

	/**
	 * 公钥加密：随机AES秘钥经RSA加密后置于前部，内容经AES加密后附于其后
	 */
	public static final byte[] RSACapEncode(PublicKey pk, byte[] input) throws SecureException{
		// A fresh key is made for each call, so encrypting the same input twice gives different
		// output.
		byte[] aeskey = new byte[16];
		random.nextBytes(aeskey);
		byte[] rsainput = RSAUtils.RSAEncode(pk, aeskey);
		byte[] aescontent = AESUtils.Encode128(aeskey,AESUtils.DEFAULT_IV, input);
		// The output is 128 header bytes plus the AES ciphertext.
		byte[] output = new byte[DEFAULT_KEY / 8 + aescontent.length];
		// The RSA block is right-aligned in the header. For example, a 127-byte block starts at
		// offset 1 and leaves byte 0 as zero, which keeps the AES part at offset 128.
		System.arraycopy(rsainput, 0, output, DEFAULT_KEY / 8- rsainput.length, rsainput.length);
		System.arraycopy(aescontent, 0, output, DEFAULT_KEY / 8, aescontent.length);
		return output;
	}

	/**
	 * 公钥加密
	 */
	public static final String RSACapBase64Encode(byte[] publickey, String plaintext) throws SecureException{
		return RSACapBase64Encode(publickey, plaintext.getBytes());
	}

	/**
	 * 私钥解密
	 */
	public static final byte[] RSACapDecode(PrivateKey pk,String input) throws SecureException{
		// The Base64 text is decoded first, then the byte-array decoder applies the same header
		// and body split.
		return RSACapDecode(pk, Base64Utils.DecodeByte(input));
	}

	/**
	 * 公钥加密
	 */
	public static final String RSACapBase64Encode(byte[] publickey, byte[] plaintext) throws SecureException{
		return Base64Utils.EncodeString(RSACapEncode(publickey, plaintext));
	}

	/**
	 * 公钥加密
	 */
	public static final String RSACapBase64Encode(PublicKey publickey, String plaintext) throws SecureException{
		return RSACapBase64Encode(publickey, plaintext.getBytes());
	}

	/**
	 * 公钥加密
	 */
	public static final String RSACapBase64Encode(PublicKey publickey, byte[] plaintext) throws SecureException{
		return Base64Utils.EncodeString(RSACapEncode(publickey, plaintext));
	}
}
