/*
 * Base for tagged fields, each holding a name, a one-character type tag and a value. Read consumes
 * one byte, compares it with the tag and then calls the subclass's read for the body. Writing the
 * tag is left to each subclass's Write.
 */
package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.IDataType;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;

public abstract class AbstractData<T> implements IDataType {
	public String m_strDataName = null;
	public char m_cType;
	public T	m_Data;
	
	public AbstractData(String strName, char cType) {
		m_strDataName = strName;
		m_cType = cType;
	}
	
	/**
	 * Read a stream
	 * @param in
	 * @throws SecureException
	 */
	@Override
	public final void		Read(ATByteArrayInputStream in) throws SecureException {
		try {
			if (GetType() == (char) in.read()) read(in);
			else throw new SecureException("Request Data Not Unsatisfied(Type), " + GetType());
		} catch (Exception ex) { throw new SecureException(ex.toString()); }
	}
	
	public abstract void read(ATByteArrayInputStream in) throws SecureException, IOException;
	
	/**
	 * Set data
	 * @param Data
	 */
	public final void		Set(T Data) { m_Data = Data; }
	
	/**
	 * Get data
	 * @return
	 */
	public final T			Get() { return m_Data; }
	
	public final String		GetName() { return m_strDataName; }
	public final char		GetType() { return m_cType; }
}
