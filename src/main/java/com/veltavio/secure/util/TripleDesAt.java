package com.veltavio.secure.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Triple DES of a text value with the two client keys, as sent in the USIM availability request:
 * the 24-byte key is the first 24 bytes of key1 followed by key2 (zero-padded when shorter), the
 * value is enciphered in ECB with PKCS5 padding and written as upper-case hex.
 */
public class TripleDesAt {
	public static byte[] key(String key1, String key2) {
		byte[] material = (key1 + key2).getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(material, 24);
	}

	/** Returns null when the value cannot be enciphered. */
	public static String encrypt(String value, String key1, String key2) {
		try {
			return ByteUtils.BytesToHexString(TDESUtils.Encode(key(key1, key2), value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}
}
