/*
 * Wraps android.util.Base64 so that null or empty input returns an empty array or string without
 * reaching the library, and every encode or decode call passes flag value 2.
 */
package com.veltavio.secure.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Base64Utils {

	public static byte[] DecodeByte(byte[] data) {
		if (data == null || data.length == 0)
			return new byte[0];

		return Base64.decode(data, 2);
	}

	public static byte[] DecodeByte(String encode) {
		if (encode == null || encode.length() == 0)
			return new byte[0];

		return Base64.decode(encode, 2);
	}

	public static String DecodeString(String encode) {
		byte buffer[] = DecodeByte(encode);

		// The decoded bytes are turned into text with the platform default charset.
		return new String(buffer);
	}

	/**
	 * Reads the whole stream in 4096-byte chunks, closes it, then encodes the bytes; any read or
	 * close failure returns "" instead of throwing.
	 */
	public static String Encode(InputStream data) {
		byte buffer[] = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte chunk[] = new byte[4096];
			int n;
			while ((n = data.read(chunk)) != -1)
				out.write(chunk, 0, n);
			buffer = out.toByteArray();
			data.close();
		} catch (Exception e) {
			return new String("");
		}

		return EncodeString(buffer);
	}

	public static byte[] EncodeByte(byte[] data) {
		if (data == null || data.length == 0)
			return new byte[0];

		return Base64.encode(data, 2);
	}

	public static String EncodeString(byte[] src) {
		if (src == null || src.length == 0)
			return new String("");

		return Base64.encodeToString(src, 2);
	}

	public static String EncodeString(byte[] src, int offset, int length) {
		if (src == null || src.length == 0)
			return new String("");

		// A length of 0 means from offset to the end: offset 3 into 10 bytes encodes 7 bytes.
		return Base64.encodeToString(src, offset, length == 0 ? src.length - offset : length, 2);
	}
}
