package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.VariableSizeData;

import java.io.UnsupportedEncodingException;

/**
 * UTF-8 text field tagged 'S'. It is read with the same four-byte length prefix it is written with.
 */
public class StringData extends VariableSizeData<String> {
	public StringData(String strName) {
        super(strName, 'S');
    }
	
	@Override
	public byte[]	GetBytes() throws UnsupportedEncodingException { if (Get() == null) return new byte[0]; return Get().getBytes("UTF-8"); }

	@Override
	public void		SetBytes(byte[] bData) throws UnsupportedEncodingException { Set(new String(bData, "UTF-8")); }
}
