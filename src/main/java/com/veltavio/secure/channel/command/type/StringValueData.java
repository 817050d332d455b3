/*
 * Pair field tagged 'P' that nests two tagged fields: a StringData name and a typed value. The
 * wire form is 'P', the name field, the value field, then ';'. Read relies on AbstractData.Read
 * having already consumed the 'P' before calling read.
 */
package com.veltavio.secure.channel.command.type;

import com.veltavio.secure.channel.command.type.primitive.AbstractData;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;

public class StringValueData<T extends AbstractData<?>> extends AbstractData<T> {
	public StringData	m_Name;
	public T 			m_Value;
	
	public StringValueData(String strName, T pairValue) {
		super(strName, 'P');
		m_Name = new StringData(strName);
		m_Value = pairValue;
    }
	
	public StringData	GetPairName() { return m_Name; }
	public T			GetPairValue() { return m_Value; }
	
	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws SecureException, IOException {
		out.write(GetType());
		m_Name.Write(out);
		m_Value.Write(out);
		out.write(';');
		return out;
	}
	@Override
	public void		read(ATByteArrayInputStream in) throws SecureException {
		try {
			m_Name.Read(in);
			m_Value.Read(in);
			// The terminator byte is consumed without being checked.
			in.read(); // ';'
		} catch (Exception ex) { throw new SecureException(ex.toString()); }
	}
}
