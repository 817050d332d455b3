/*
 * Four-byte integer field tagged 'i'. The value is turned into bytes and back by ByteUtils, so the
 * byte order is whatever ByteArray and ByteArray2Integer agree on.
 */
package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.PrimitiveData;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.util.ByteUtils;

import java.io.IOException;

public class IntegerData extends PrimitiveData<Integer> {
	public IntegerData(String strName) {
		super(strName, 'i');
    }
	
	@Override
	public byte[]	GetBytes() { return ByteUtils.ByteArray(Get()); }
	
	@Override
	public void		read(ATByteArrayInputStream in) throws SecureException, IOException {
		byte[] bData = new byte[4];
		// If fewer than four bytes are read, SecureException is raised before Set, so the old
		// value stays.
		if (in.read(bData) != bData.length) throw new SecureException("Request Data Not Unsatisfied, " + GetName());
		Set(ByteUtils.ByteArray2Integer(bData));
	}
}
