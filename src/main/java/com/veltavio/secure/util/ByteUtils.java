/*
 * Converts between primitive integers and byte arrays in big- or little-endian order and between
 * bytes and hex text, and XORs byte arrays. The methods are static and independent; the only
 * internal calls are overloads forwarding defaults such as big-endian order or capital hex digits.
 * Readers need the stated number of bytes from the start index, and a shorter array raises
 * ArrayIndexOutOfBoundsException.
 */
package com.veltavio.secure.util;

public class ByteUtils {

	public static byte[] ByteArray(int v) {
		return ByteArray(v, true);
	}

	/**
	 * Big-endian puts the most significant byte first: 0x01020304 gives {01,02,03,04}, and
	 * little-endian gives {04,03,02,01}.
	 */
	public static byte[] ByteArray(int v, boolean a_bIsBigEndian) {
		byte[] b = null;

		if (a_bIsBigEndian) {
			b = new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };

		} else {
			b = new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };

		}
		return b;
	}

	public static byte[] ByteArray(long v) {
		return ByteArray(v, true);
	}

	public static byte[] ByteArray(long v, boolean a_bIsBigEndian) {
		byte[] b = null;

		if (a_bIsBigEndian) {
			b = new byte[] { (byte) (v >> 56), (byte) (v >> 48), (byte) (v >> 40), (byte) (v >> 32), (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
		} else {
			b = new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24), (byte) (v >> 32), (byte) (v >> 40), (byte) (v >> 48), (byte) (v >> 56) };
		}
		return b;
	}

	public static byte[] ByteArray(short v) {
		return ByteArray(v, true);
	}

	public static byte[] ByteArray(short v, boolean a_bIsBigEndian) {
		byte[] b = null;

		if (a_bIsBigEndian) {
			b = new byte[] { (byte) (v >> 8), (byte) v };
		} else {
			b = new byte[] { (byte) v, (byte) (v >> 8) };
		}

		return b;
	}

	/**
	 * Big endian ByteArray to int Integer( &0xFF)
	 * 
	 * @param byte_buffer
	 */
	public static int ByteArray2Integer(byte[] byte_buffer) {
		return ByteArray2Integer(byte_buffer, 0);
	}

	public static int ByteArray2Integer(byte[] byte_buffer, int start) {
		// The first byte needs no mask because its sign-extended high bits are shifted out;
		// {FF,00,00,01} gives 0xFF000001, a negative int.
		int k = (byte_buffer[start + 0] << 24) | ((byte_buffer[start + 1] & 0xFF) << 16) | ((byte_buffer[start + 2] & 0xFF) << 8) | ((byte_buffer[start + 3] & 0xFF));
		return k;
	}

	/**
	 * Reads len bytes little-endian, the first byte least significant: {34,12} with len 2 gives
	 * 0x1234. Java takes int shift distances mod 32, so a fifth byte would land on bit 0; len
	 * should be at most 4.
	 */
	public static int ByteArray2Integer(byte[] b, int off, int len) {
		int result = 0;
		for (int j = 0; j < len; j++) {
			result |= (((b[off + j] & 0XFF) << (8 * j)));
		}
		return result;
	}

	public static int ByteArray2IntegerL(byte[] byte_buffer) {
		return ByteArray2IntegerL(byte_buffer, 0);
	}

	/**
	 * Mirrors ByteArray2Integer with the byte at start+3 as the most significant.
	 */
	public static int ByteArray2IntegerL(byte[] byte_buffer, int start) {
		int k = (byte_buffer[start + 3] << 24) | ((byte_buffer[start + 2] & 0xFF) << 16) | ((byte_buffer[start + 1] & 0xFF) << 8) | ((byte_buffer[start + 0] & 0xFF));
		return k;
	}

	/**
	 * Always reads bytes 0 to 7 big-endian; casting to long before shifting keeps shifts above 31
	 * from wrapping.
	 */
	public static long ByteArray2Long(byte[] byte_buffer) {
		long k = ((long) byte_buffer[0] << 56) | ((long) (byte_buffer[1] & 0xFF) << 48) | ((long) (byte_buffer[2] & 0xFF) << 40) | ((long) (byte_buffer[3] & 0xFF) << 32) | ((long) (byte_buffer[4] & 0xFF) << 24)
				| ((long) (byte_buffer[5] & 0xFF) << 16) | ((long) (byte_buffer[6] & 0xFF) << 8) | ((long) (byte_buffer[7] & 0xFF));
		return k;
	}

	/**
	 * <p>
	 * Big endian ByteArray to Short Integer
	 * 
	 * @param byte_buffer
	 */
	public static int ByteArray2Short(byte[] byte_buffer) {
		return ByteArray2Short(byte_buffer[0], byte_buffer[1]);
	}

	/**
	 * <p>
	 * Big endian ByteArray to Short Integer
	 * 
	 * @param byte_buffer
	 * @param off
	 */
	public static int ByteArray2Short(byte[] byte_buffer, int off) {
		return ByteArray2Short(byte_buffer[off], byte_buffer[off + 1]);
	}

	/**
	 * Both bytes are masked, so the result is unsigned in 0..65535; (0xFF, 0xFE) gives 65534
	 * rather than a negative short.
	 */
	public static int ByteArray2Short(int byte1, int byte0) {
		return ((byte1 & 0xff) << 8) | (byte0 & 0xFF);
	}

	public static String ByteToHexString(byte v) {
		return ByteToHexString(v, true);
	}

	/**
	 * Formatting a Byte with %02X prints its two's-complement digits, so (byte) -1 gives "FF" and
	 * every byte gives exactly two characters.
	 */
	public static String ByteToHexString(byte v, boolean capital) {
		if (capital) {
			return String.format("%02X", v);
		} else {
			return String.format("%02x", v);
		}
	}

	public static String BytesToHexString(byte[] data) {
		if (data == null)
			return "null";
		return BytesToHexString(data, 0, data.length);
	}

	public static String BytesToHexString(byte[] data, int offset, int length) {
		return BytesToHexString(data, offset, length, true);
	}

	/**
	 * A null array or a non-positive length returns the text "null" rather than an empty string.
	 */
	public static String BytesToHexString(byte[] data, int offset, int length, boolean capital) {
		if (length <= 0)
			return "null";

		if (data == null)
			return "null";
		final int end = offset + length;
		StringBuffer buffer = new StringBuffer(length << 2);
		for (int i = offset; i < end; i++) {
			buffer.append(ByteToHexString(data[i], capital));
		}

		return buffer.toString();
	}

	/**
	 * Parses two hex digits per byte: an odd length drops the last digit, so "1A2" gives {0x1A},
	 * and a non-hex pair throws NumberFormatException. Values above 0x7F wrap to negative bytes,
	 * so "FF" gives -1.
	 */
	public static byte[] HexStringToBytes(String HexString) {
		if (HexString == null)
			return new byte[0];
		byte[] ValBuffer = new byte[(HexString.length() / 2)];

		int fromIndex = 0;
		int endIndex = 2;

		for (int i = 0; i < ((HexString.length()) / 2); i++) {
			ValBuffer[i] = (byte) Integer.parseInt(HexString.substring(fromIndex, endIndex), 16);
			fromIndex += 2;
			endIndex += 2;
		}

		return ValBuffer;
	}

	/**
	 * Only the low 32 bits of spid1 are used. Walking the bytes backwards and swapping each pair
	 * of digits reverses all eight hex digits: 0x12345678 gives "87654321".
	 */
	public static String SPIDTONAME(long spid1) {
		byte[] b = ByteArray((int)spid1);
		int i;
		StringBuffer hexValue = new StringBuffer();
		
		// 하위 바이트부터, 각 바이트의 두 hex 자리를 뒤바꿔 붙임
		for (i=b.length-1;i>=0;i--)
		{
			String ret = String.format("%02X",b[i]);
			hexValue.append(ret.charAt(1));
			hexValue.append(ret.charAt(0));
		}
		
		return hexValue.toString();		
	}

	/**
	 * 두 BYTE배열을 받아 XOR 합니다. <BR>
	 * 만약 한쪽이 NULL이면 다른쪽 BYTE를 그대로 리턴합니다.
	 * 
	 * @param a
	 *            Byte 1
	 * @param b
	 *            Byte 2
	 * @param len
	 *            결과 배열 길이
	 * @return XOR된 BYTE배열
	 */
	public static byte[] XOR(byte[] a, byte[] b, int len) {
		// The null shortcut returns the other array itself, at its own length rather than len.
		if (a == null)
			return b;

		if (b == null)
			return a;

		// The result is always len bytes: missing bytes of either input count as zero and bytes
		// past len are ignored, so a={01,02,03}, b={FF}, len 2 gives {FE,02}.
		byte[] result = new byte[len];
		for (int i = 0; i < result.length; i++) {
			if (a.length > i) {
				result[i] = a[i];
			} else {
				result[i] = 0x00;
			}

			if (b.length > i) {
				result[i] = (byte) (b[i] ^ result[i]);
			}
		}
		return result;
	}

	/**
	 * 두 BYTE배열을 받아 XOR 합니다. <BR>
	 * 만약 한쪽이 NULL이면 다른쪽 BYTE를 그대로 리턴합니다.
	 * 
	 * @param a
	 *            Byte 1
	 * @param b
	 *            Byte 2
	 * @return XOR된 BYTE배열
	 */
	public static byte[] XOR(byte[] a, byte[] b) {
		if (a == null)
			return b;

		if (b == null)
			return a;

		// The result spans the longer input, with the shorter one treated as zero-filled: {0F} and
		// {F0,01} give {FF,01}.
		byte[] result = new byte[Math.max(a.length, b.length)];
		for (int i = 0; i < result.length; i++) {
			if (a.length > i) {
				result[i] = a[i];
			} else {
				result[i] = 0x00;
			}

			if (b.length > i) {
				result[i] = (byte) (b[i] ^ result[i]);
			}
		}
		return result;
	}
}
