/*
 * Base for length-prefixed fields, whose wire form is the tag, a four-byte length from ByteUtils,
 * then that many bytes. Subclasses only convert between their value and bytes through GetBytes and
 * SetBytes, while read and Write here handle the framing and wrap every failure in
 * SecureException.
 */
package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.util.ByteUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class VariableSizeData<T> extends AbstractData<T> {
	public VariableSizeData(String strName, char cType) {
		super(strName, cType);
    }
	
	@Override
	public void		read(ATByteArrayInputStream in) throws SecureException, IOException {
		try {
			// length(4byte)
			byte[] bLength = new byte[4];
			if (in.read(bLength) != 4) throw new SecureException("Request Data Not Unsatisfied(length), " + GetName());
			int nLength = ByteUtils.ByteArray2Integer(bLength);
			// The prefix is checked against in.available() before allocating, so a negative or
			// oversized length fails early; for example, length 10 with 6 bytes left throws.
			if (nLength < 0 || nLength > in.available()) throw new SecureException("Request Data Not Unsatisfied(length), " + GetName());
			// binary data
			byte[] bData = new byte[nLength];
			// A zero length skips the read, so SetBytes gets a zero-length array and StringData,
			// for example, becomes "".
			if (nLength != 0 && nLength != in.read(bData)) throw new SecureException("Request Data Not Unsatisfied(data), " + GetName());
			SetBytes(bData);
		} catch (Exception ex) { throw new SecureException(ex.toString()); }
	}
	
	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws SecureException {
		// data
		try {
			byte[] bData = GetBytes();
			
			// write
			out.write(GetType());
			// A null or empty value is written as length 0 with no body, so after a round trip a
			// null comes back as an empty array or an empty string, not null.
			if (bData == null || bData.length == 0) out.write(ByteUtils.ByteArray(0));
			else {
				// length(4byte)
				out.write(ByteUtils.ByteArray(bData.length));
				// binary data
				out.write(bData);
			}
		} catch (Exception ex) { throw new SecureException(ex.toString()); }
		return out;
	}

	public abstract byte[] GetBytes() throws UnsupportedEncodingException;
	public abstract void SetBytes(byte[] bData) throws UnsupportedEncodingException;
}
