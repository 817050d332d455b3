/*
 * Typed value kept as text. The low four bits of m_nEncodeType hold the kind (STRING or INTEGER),
 * the high four hold the BASE64_STRING flag, and m_Data holds plain text, decimal digits or
 * Base64. On the wire it is a short type followed by a string: Write emits them in that order and
 * Read reads them back in the same order. The getters inspect the type bits and throw
 * SecureException when asked for the wrong kind.
 */
package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.IDataType;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.util.Base64Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Multi type string
 */
public class MultiTypeString implements IDataType {
	public final static short STRING = 0x00;
	public final static short INTEGER = 0x01;
	public final static short BASE64_STRING = 0x10;

	public short m_nEncodeType = 0;
	public String m_Data = "";

	/**
	 * Starts as an empty STRING, because Set(null) stores "" rather than null.
	 */
	public MultiTypeString() {
		Set((String) null);
	}

	/**
	 * Load with type
	 * 
	 * @param strData
	 * @param nType
	 */
	public MultiTypeString(String strData, int nType) {
		Set(strData);
		// The given type replaces the STRING type that Set(String) just assigned.
		m_nEncodeType = (short) nType;
	}

	public MultiTypeString(String strData) {
		Set(strData);
	}

	public MultiTypeString(byte[] bData, int nType) {
		Set(bData, nType);
	}

	public MultiTypeString(int nValue) {
		Set(nValue);
	}

	public byte[] GetBytes() throws SecureException {
		// The Base64 flag is tested first, so a type of 0x10 or 0x11 returns decoded bytes
		// whatever the low bits say.
		if ((m_nEncodeType & 0xf0) == BASE64_STRING) return Base64Utils.DecodeByte(m_Data);

		// Plain text is returned as UTF-8 only when the kind is STRING; INTEGER data throws.
		if ((m_nEncodeType & 0xf) != STRING) {
			throw new SecureException("Type is not String : " + m_nEncodeType);
		}
		
		try {
			return m_Data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SecureException(ex.getMessage());
		}
	}

	public short GetType() {
		return m_nEncodeType;
	}

	public int GetInteger() throws SecureException {
		try {
			// Only the low four bits are tested. Text that parseInt rejects, such as an
			// out-of-range number, comes back as SecureException from the catch below.
			if ((m_nEncodeType & 0xf) != INTEGER) {
				throw new SecureException("Type is not integer : " + m_nEncodeType);
			}

			return Integer.parseInt(m_Data);
		} catch (NumberFormatException ex) {
			throw new SecureException(ex.getMessage());
		}
	}

	/**
	 * Get string value
	 * 
	 * @return
	 * @throws SecureException
	 */
	public String GetString() throws SecureException {
		// A Base64 value set with nType 0 has type 0x10 and passes this check, so its Base64 text
		// is returned, not the decoded bytes.
		if ((m_nEncodeType & 0xf) != STRING) {
			throw new SecureException("Type is not String : " + m_nEncodeType);
		}
		
		return m_Data;
	}

	@Override
	public void Read(ATByteArrayInputStream in) throws IOException {
		// Both fields are overwritten as received, and type bits are not validated here.
		m_nEncodeType = in.ReadShort();
		m_Data = in.ReadString();
	}

	public void Set(int nValue) {
		// Stored as decimal text, so -5 becomes "-5", which GetInteger parses back.
		m_Data = String.valueOf(nValue);
		m_nEncodeType = INTEGER;
	}

	/**
	 * Set string
	 * 
	 * @param strValue
	 */
	public void Set(String strValue) {
		if (strValue == null) {
			m_Data = "";
		} else {
			m_Data = strValue;
		}
		m_nEncodeType = STRING;
	}

	/**
	 * The type is stored as given with no encoding, so a caller passing a BASE64_STRING type must
	 * supply text that is already Base64.
	 */
	public void Set(String strValue, int nType) {
		if (strValue == null) {
			m_Data = "";
		} else {
			m_Data = strValue;
		}
		m_nEncodeType = (short) nType;
	}

	public void Set(byte[] bValue, int nType) {
		if (bValue == null || bValue.length < 1) {
			m_Data = "";
		}
		m_Data = Base64Utils.EncodeString(bValue);
		// The flag is ORed with nType: nType 0 gives 0x10 and nType 1 gives 0x11, and GetBytes
		// decodes both.
		m_nEncodeType = BASE64_STRING;
		m_nEncodeType |= nType;
	}

	@Override
	public String toString() {
		// Returns the raw text whatever the type, including Base64 text.
		return m_Data;
	}

	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out)
			throws IOException {
		out.Write(m_nEncodeType);
		out.Write(m_Data);
		return out;
	}

	/**
	 * Check if the type is integer
	 * 
	 * @return
	 */
	public static boolean IsInteger(short nType) {
		// Only the low four bits are compared, so 0x11 (Base64 with kind INTEGER) also counts as
		// an integer.
		return ((nType & 0xf) == INTEGER);
	}

	public int Length() {
		// Adds four to the character count of m_Data, so "abc" gives 7. Characters are counted,
		// not encoded bytes.
		return m_Data.length() + 2 + 2; // length(2)+type(2)
	}

	/**
	 * Check if the type is string
	 * 
	 * @return
	 */
	public static boolean IsString(short nType) {
		return ((nType & 0xf) == STRING);
	}

	/**
	 * Check if the string is integer
	 * 
	 * @return
	 */
	public boolean IsInteger() {
		return IsInteger(GetType());
	}
}
