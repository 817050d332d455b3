/*
 * Eight-byte long field tagged 'l'. It is converted with ByteUtils.ByteArray and ByteArray2Long,
 * which must use the same byte order.
 */
package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.PrimitiveData;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.util.ByteUtils;

import java.io.IOException;

public class LongData extends PrimitiveData<Long> {
	public LongData(String strName) {
		super(strName, 'l');
	}
	
	@Override
	public byte[]	GetBytes() { return ByteUtils.ByteArray(Get()); }
	
	@Override
	public void		read(ATByteArrayInputStream in) throws SecureException, IOException {
		byte[] bData = new byte[8];
		// A short read, such as only 5 of 8 bytes left, throws before Set and leaves the previous
		// value.
		if (in.read(bData) != bData.length) throw new SecureException("Request Data Not Unsatisfied, " + GetName());
		Set(ByteUtils.ByteArray2Long(bData));
	}
}
