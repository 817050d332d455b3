package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.VariableSizeData;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * UTF-8 text field tagged 'S'. Its read takes a single length byte instead of the inherited
 * four-byte prefix.
 */
public class StringData extends VariableSizeData<String> {
	public StringData(String strName) {
        super(strName, 'S');
    }
	
	@Override
	public byte[]	GetBytes() throws UnsupportedEncodingException { if (Get() == null) return new byte[0]; return Get().getBytes("UTF-8"); }

	@Override
	public void		SetBytes(byte[] bData) throws UnsupportedEncodingException { Set(new String(bData, "UTF-8")); }
	
	@Override
	public void		read(ATByteArrayInputStream in) throws SecureException, IOException {
		byte byLength = (byte) in.read();
		byte[] bData = new byte[byLength];
		// A zero length skips the read and yields an empty string.
		if (byLength != 0 && byLength != in.read(bData)) throw new SecureException("Request Data Not Unsatisfied, " + GetName());
		Set(new String(bData, "UTF-8"));
	}
}
