/*
 * Adds and removes padding on 16-byte blocks. The 0x80 scheme is done here, while the PKCS5
 * methods delegate to AESUtils.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.exception.SecureException;

/**
 * 填充工具
 *
 */
public class PaddingUtils {
	/**
	 * 80填充
	 */
	public static final byte[] PADDING_80 = { (byte) 0x80, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };

	/**
	 * 80去填充
	 */
	public static byte[] Depadding80(byte[] data) throws SecureException {
		// Only the last 16 bytes are scanned, from the end backwards. The first 0x80 found marks
		// where the data ends; the bytes after it are not checked. If none is found,
		// SecureException is thrown.
		for (int i = 0; i < 16; i++) {
			if (data[data.length - 1 - i] == PADDING_80[0]) {
				byte[] result = new byte[data.length - 1 - i];
				System.arraycopy(data, 0, result, 0, data.length - 1 - i);
				return result;
			}
		}
		throw new SecureException("Padding Error");
	}

	/**
	 * PKCS5去填充
	 */
	public static byte[] DepaddingPKCS5(byte[] data) {
		return AESUtils.RemovePKCS5Padding(data);
	}

	/**
	 * 80填充
	 */
	public static byte[] Padding80(byte[] data) {
		// One to sixteen bytes are always added. For example, 5 bytes grow to 16, and 16 bytes
		// grow to 32, with 0x80 at index 16.
		byte[] result = new byte[(data.length / 16 + 1) * 16];
		System.arraycopy(data, 0, result, 0, data.length);
		// The copy takes 16 - length%16 bytes from PADDING_80, so a 0x80 followed by zeros fills
		// the rest of the block.
		System.arraycopy(PADDING_80, 0, result, data.length, 16 - (data.length % 16));
		return result;
	}

	/**
	 * PKCS5填充
	 */
	public static byte[] PaddingPKCS5(byte[] data) {
		return AESUtils.AddPKCS5Padding(data);
	}
}
