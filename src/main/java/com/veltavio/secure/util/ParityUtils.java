/*
 * Sets the lowest bit of each byte as a parity bit over its top seven bits, for even or odd
 * parity. It can also render a byte as binary text.
 */
package com.veltavio.secure.util;

/**
 * 校验码工具
 *
 */
public class ParityUtils {
	
	/**
	 * 获取偶校验码
	 */
	public static final byte[] Even(byte[] c) {
		for(int i = 0; i < c.length; i++){
			// The array is changed in place, and the same array is returned.
			c[i] = Even(c[i]);
		}
		return c;
	}

	/**
	 * 获取奇校验码
	 */
	public static final byte[] Odd(byte[] c) {
		for(int i = 0; i < c.length; i++){
			c[i] = Odd(c[i]);
		}
		return c;
	}

	/**
	 * 字节转二进制数字文本
	 */
	public static final String byte2digit(byte c) {
		StringBuffer result = new StringBuffer();
		byte mod = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			// Bits are tested from most to least significant. For example, 0x05 gives "00000101".
			if ((c & mod) != 0) {
				result.append("1");
			} else {
				result.append("0");
			}
			// The & 0x7f clears the sign bit that the shift of the negative 0x80 mask carries
			// along, so the single-bit mask keeps moving right.
			mod = (byte) ((mod >> 1) & 0x7f);
		}
		return result.toString();
	}

	/**
	 * 偶校验计算
	 */
	public static final byte Even(byte c) {
		byte odd = 0;
		byte mod = (byte) 0x80;
		// Seven passes test bits 0x80 down to 0x02. The lowest bit is left out because it is the
		// one being set.
		for (int i = 0; i < 7; i++) {
			byte t = (byte) (c & mod);
			if (t != 0) {
				odd++;
				odd = (byte) odd;
			}
			mod = (byte) ((mod >> 1) & 0x7f);
		}
		// The low bit is chosen so that all eight bits hold an even count of ones. For example,
		// 0x03 has one upper one, so the bit is set and 0x03 is returned.
		if (odd % 2 == 0) {
			c = (byte) (c & 0xfe);
		} else {
			c = (byte) (c | 0x01);
		}
		return c;
	}

	/**
	 * 奇校验计算
	 */
	public static final byte Odd(byte c) {
		byte odd = 0;
		byte mod = (byte) 0x80;
		for (int i = 0; i < 7; i++) {
			byte t = (byte) (c & mod);
			if (t != 0) {
				odd++;
				odd = (byte) odd;
			}
			mod = (byte) ((mod >> 1) & 0x7f);
		}
		// This is the mirror of Even. An odd upper count clears the low bit, so the total stays
		// odd.
		if (odd % 2 == 1) {
			c = (byte) (c & 0xfe);
		} else {
			c = (byte) (c | 0x01);
		}
		return c;
	}
}
