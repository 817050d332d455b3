/*
 * Raw byte-array field tagged 'B'. Get and Set pass the array through unchanged, and
 * VariableSizeData adds the four-byte length framing.
 */
package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.VariableSizeData;

public class ByteArrayData extends VariableSizeData<byte[]> {
	public ByteArrayData(String strName) {
		super(strName, 'B');
    }
	
	@Override
	public byte[]	GetBytes() { return Get(); }
	@Override
	public void		SetBytes(byte[] bData) { Set(bData); }
}
