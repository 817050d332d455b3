package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.IDataType;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;

/**
 * Basic string pair
 */
public class BasicStringPair implements IDataType {
	/**
	 * Never null, because SetName turns null into an empty string.
	 */
	public String m_strName = "";
	public MultiTypeString m_strValue = new MultiTypeString();
	
	public BasicStringPair() {
	}
	
	/**
	 * Basic String Pair with name and value
	 * @param strName
	 * @param strValue
	 */
	public BasicStringPair(String strName, String strValue) {
		// A null name or value is stored as an empty string.
		SetName(strName);
		SetValue(strValue);
	}
	
	/**
	 * Initialize from input stream
	 * @param in
	 * @throws IOException
	 */
	@Override
	public void Read(ATByteArrayInputStream in) throws IOException {
		// Wire order is the name string, then the typed value. This must match Write.
		m_strName = in.ReadString();
		m_strValue.Read(in);
	}

	/**
	 * Write
	 * @param out
	 * @throws IOException
	 */
	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws IOException {
		out.Write(m_strName);
		m_strValue.Write(out);
		return out;
	}

	/**
	 * Set name
	 * @param strName
	 */
	public void SetName(String strName) { 
		m_strName = strName;
		if (m_strName == null) m_strName = "";
	}
	
	/**
	 * Get name
	 * @return
	 */
	public String GetName() {
		return m_strName;
	}
	
	/**
	 * Set value
	 * @param strValue
	 */
	public void SetValue(String strValue) { 
		// This always stores the value with STRING type, replacing any earlier type.
		m_strValue.Set(strValue);
	}
	
	/**
	 * Get value
	 * @return
	 */
	public String GetValue() {
		// A non-string value yields an empty string instead of an exception.
		try {
			return m_strValue.GetString();
		} catch (SecureException ex) {
			ex.printStackTrace();
			return "";
		}
	}

}
