/*
 * Reads fields back from an in-memory byte array in the layout ATByteArrayOutputStream writes:
 * single bytes, two-byte shorts, four-byte ints and strings with a short length prefix.
 */
package com.veltavio.secure.channel.io;

import com.veltavio.secure.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ATByteArrayInputStream  extends ByteArrayInputStream {

	public ATByteArrayInputStream(byte[] buf) {
		super(buf);
	}
	public byte ReadByte() {
		return (byte)read();
	}
	public int ReadInt() throws IOException {
		byte[] buf = new byte[4];
		if (read(buf) != buf.length) {
			throw new IOException("Request Data Not Unsatisfied");
		}
		return ByteUtils.ByteArray2Integer(buf);
	}
	public short ReadShort() {
		// Java evaluates the two read() calls left to right, so the first byte in the stream
		// becomes the first argument.
		return (short) ByteUtils.ByteArray2Short(read(), read());
	}
	public String ReadString() throws IOException {
		short size = ReadShort();
		byte[] buf = new byte[size];
		if (size < 1) {
			return "";
		}
		if (read(buf) != buf.length) {
			throw new IOException("Request Data Not Unsatisfied");
		}
		return new String(buf, "UTF-8");
	}
}
