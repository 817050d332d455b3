/*
 * Single-byte field tagged 'b'. PrimitiveData writes the tag and then the one byte, and
 * AbstractData.Read consumes and checks the tag before this read takes the body.
 */
package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.PrimitiveData;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;

public class ByteData extends PrimitiveData<Byte> {
	public ByteData(String strName) {
		super(strName, 'b');
    }
	@Override
	public byte[] GetBytes() { return new byte[] { (byte) Get() }; }
	
	@Override
	public void read(ATByteArrayInputStream in) throws SecureException, IOException {
		byte[] bData = new byte[1];
		// Any count other than 1, such as at end of stream, raises SecureException before Set, so
		// the field keeps its previous value.
		if (in.read(bData) != bData.length) throw new SecureException("Request Data Not Unsatisfied, " + GetName());
		Set(bData[0]);
	}
}
