/*
 * Appends bytes, shorts, ints and length-prefixed UTF-8 strings to a growable in-memory buffer,
 * converting multi-byte values through ByteUtils, in the layout ATByteArrayInputStream reads back.
 */
package com.veltavio.secure.channel.io;

import com.veltavio.secure.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ATByteArrayOutputStream extends ByteArrayOutputStream {
	public void Write(byte data) {
		write(data);
	}
	public void Write(short data) throws IOException {
		write(ByteUtils.ByteArray(data));
	}
	public void Write(int data) throws IOException {
		write(ByteUtils.ByteArray(data));
	}
	public void Write(String data) throws IOException {
		// length prefix counts the encoded bytes, as ReadString expects
		byte[] bytes = data.getBytes("UTF-8");
		short len = (short) bytes.length;
		Write(len);
		// An empty string writes only its zero prefix, which matches ReadString's early return.
		if (len > 0) {
			write(bytes);
		}
	}
}
