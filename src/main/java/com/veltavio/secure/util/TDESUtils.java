/*
 * Runs Triple DES encryption and decryption over byte arrays in one call, reporting every failure
 * as a SecureException. Each Encode and Decode variant picks a transformation string and a cipher
 * direction, then hands off to a DoFinal overload. DoFinal builds a key spec, creates and
 * initializes a new Cipher, and processes the whole input at once. The short forms read the key
 * from bytes 0 to 24 of the given array, so their callers must supply at least 24 key bytes.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.exception.SecureException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TDESUtils {
	public static final String CBC_PKCS5 = "TripleDES/CBC/PKCS5Padding";
	public static final String CBC_NOPAD = "TripleDES/CBC/NoPadding";
	public static final String ECB_PKCS5 = "TripleDES/ECB/PKCS5Padding";
	public static final String ECB_NOPAD = "TripleDES/ECB/NoPadding";
	public static final byte[] DEFAULT_IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Decrypts all of value in ECB mode and strips the PKCS5 padding.
	 */
	public static byte[] Decode(byte[] key, byte[] value) throws SecureException {
		return DoFinal(key, 0, 24, value, 0, value.length, ECB_PKCS5, Cipher.DECRYPT_MODE);
	}
	/**
	 * With NoPadding, the input length must be a multiple of the 8-byte DES block, or the cipher
	 * rejects it.
	 */
	public static byte[] DecodeNopad(byte[] key, byte[] value) throws SecureException {
		return DoFinal(key, 0, 24, value, 0, value.length, ECB_NOPAD, Cipher.DECRYPT_MODE);
	}
	

  /**
   * Uses the whole key array as the key; every call builds its own Cipher, so calls share no
   * state.
   */
  public static byte[] DoFinal(byte[] key,byte[] data,String desCipher, int cipherMode) throws SecureException {
             try {
	           SecretKeySpec desKey = new SecretKeySpec(key, "TripleDes");
                   Cipher des = Cipher.getInstance(desCipher);
                   des.init(cipherMode, desKey);
	           byte[] Encrypted = des.doFinal(data);
	           return Encrypted;
             } catch (Exception e) {
		     // Any failure, such as an unknown transformation or a bad key length, is rethrown
		     // with only its message, so the original exception type is lost.
		     throw new SecureException(e.getMessage());
	     }
     }

	public static byte[] Encode(byte[] key, byte[] value) throws SecureException {
		return DoFinal(key, 0, 24, value, 0, value.length, ECB_PKCS5, Cipher.ENCRYPT_MODE);
	}
	public static byte[] EncodeNopad(byte[] key, byte[] value) throws SecureException {
		return DoFinal(key, 0, 24, value, 0, value.length, ECB_NOPAD, Cipher.ENCRYPT_MODE);
	}
	/**
	 * A length of 0 stands for value.length, so Decode(key, buf, 0, 0) decrypts all of buf.
	 */
	public static byte[] Decode(byte[] key, byte[] value, int offset, int length) throws SecureException {
		return DoFinal(key, 0, 24, value, offset, (length==0) ? value.length : length, ECB_PKCS5, Cipher.DECRYPT_MODE);
	}
	/**
	 * Unlike Decode, this passes a length of 0 through unchanged instead of replacing it with
	 * value.length.
	 */
	public static byte[] DecodeNopad(byte[] key, byte[] value, int offset, int length) throws SecureException {
		return DoFinal(key, 0, 24, value, offset, length, ECB_NOPAD, Cipher.DECRYPT_MODE);
	}
	
	public static byte[] Encode(byte[] key, byte[] value, int offset, int length) throws SecureException {
		return DoFinal(key, 0, 24, value, offset, (length==0) ? value.length : length, ECB_PKCS5, Cipher.ENCRYPT_MODE);
	}
	public static byte[] Decode(byte[] key, int startKey,int lengthKey, byte[] value, int offset, int length) throws SecureException {
		return DoFinal(key, startKey, lengthKey, value, offset, (length==0) ? value.length : length, ECB_PKCS5, Cipher.DECRYPT_MODE);
	}
	public static byte[] Encode(byte[] key, int startKey,int lengthKey, byte[] value, int offset, int length) throws SecureException {
		return DoFinal(key, startKey, lengthKey, value, offset, (length==0) ? value.length : length, ECB_PKCS5, Cipher.ENCRYPT_MODE);
	}
	public static byte[] DoFinal(byte[] key,byte[] data, int dataOffset, int dataLength, String desCipher, int cipherMode) throws SecureException {
          try {
	           SecretKeySpec desKey = new SecretKeySpec(key, "TripleDes");
                   Cipher des = Cipher.getInstance(desCipher);
                   des.init(cipherMode, desKey);                  
	           byte[] Encrypted = des.doFinal(data,dataOffset,dataLength);
	           return Encrypted;
          } catch (Exception e) {
		     throw new SecureException(e.getMessage());
	  }
     }
     public static byte[] DoFinal(byte[] key,int startKey, int keyLength,byte[] data, int dataOffset, int dataLength, String desCipher, int cipherMode) throws SecureException {
		 try {
	           // Takes keyLength bytes of key starting at startKey, so the key can sit inside a
	           // larger buffer.
	           SecretKeySpec desKey = new SecretKeySpec(key, startKey, keyLength, "TripleDes");
                   Cipher des = Cipher.getInstance(desCipher);
                   des.init(cipherMode, desKey);                  
	           byte[] Encrypted = des.doFinal(data,dataOffset,dataLength);
	           return Encrypted;
             } catch (Exception e) {
		     throw new SecureException(e.getMessage());
	     }
     }
}
