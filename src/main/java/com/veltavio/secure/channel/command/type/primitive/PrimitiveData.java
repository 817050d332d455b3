/*
 * Base for fixed-size fields. Write emits the one-byte tag and then the subclass's bytes with no
 * length, so each read must know its size in advance.
 */
package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.io.ATByteArrayOutputStream;

import java.io.IOException;

public abstract class PrimitiveData<T> extends AbstractData<T> {
	public PrimitiveData(String strName, char cType) {
		super(strName, cType);
    }
	
	public abstract byte[]	GetBytes();
	
	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws IOException {
		out.write(GetType());
		out.write(GetBytes());
		return out;
	}
}
