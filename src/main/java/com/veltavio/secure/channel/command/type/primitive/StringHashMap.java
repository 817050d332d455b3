package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.IDataType;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.util.ByteUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Hash map of a string
 */
public class StringHashMap extends HashMap<String, MultiTypeString> implements IDataType {
	public static final long serialVersionUID = -8376926841076228612L;
	
	/**
	 * Put string
	 * @param strName
	 * @param strValue
	 * @return
	 */
	public boolean Put(String strName, String strValue) { return put(strName, new MultiTypeString(strValue)) != null; }

	/**
	 * Put string with type
	 * @param strName
	 * @param strValue
	 * @param nType
	 * @return
	 */
	public boolean Put(String strName, String strValue, int nType) { return put(strName, new MultiTypeString(strValue, nType)) != null; }

	/**
	 * Put integer
	 * @param strName
	 * @param nValue
	 * @return
	 */
	public boolean Put(String strName, int nValue) { return put(strName, new MultiTypeString(nValue)) != null; }

	/**
	 * Put byte array with type
	 * @param strName
	 * @param byData
	 * @param nType
	 * @return
	 */
	public boolean Put(String strName, byte[] byData, int nType) {
		return put(strName, new MultiTypeString(byData, nType)) != null;
	}

	/**
	 * Check if the key exists
	 * @param strName
	 * @return
	 */
	public boolean ContainsKey(String strName) {
		return containsKey(strName);
	}

	/**
	 * Get a type of the key
	 * @param strName
	 * @return
	 */
	public short GetType(String strName) {
		// A missing key makes get return null here, while the other getters fall back to defaults.
		return get(strName).GetType();
	}
	
	/**
	 * Get an integer
	 * @param strName
	 * @return
     * @throws SecureException 
	 */
	public int GetInteger(String strName) throws SecureException {
		// A missing key gives 0, which cannot be told apart from a stored zero.
		if (ContainsKey(strName)) {
			return get(strName).GetInteger();
		}
		
		return 0;
	}
	
	/**
	 * Get string
	 * @param strName
	 * @return
     * @throws SecureException 
	 */
	public String GetString(String strName) throws SecureException {
		if (ContainsKey(strName)) {
			return get(strName).GetString();
		}
		
		// A missing key gives an empty string, just as a stored empty value does.
		return "";
	}

	/**
	 * Get a byte array of the key
	 * @param strName
	 * @return
	 * @throws SecureException 
	 */
	public byte[] GetBytes(String strName) throws SecureException {
		if (ContainsKey(strName)) {
			return get(strName).GetBytes();
		}
		
		// A missing key gives an empty array rather than null.
		return new byte[0];
	}

	/**
	 * Remove key
	 * @param strName
	 * @return
	 */
	public boolean Remove(String strName) {
		return remove(strName) != null;
	}
	
	/**
	 * Check if the value of the key is integer
	 * @param strName
	 * @return
	 */
	public boolean IsInteger(String strName) {
		if (!ContainsKey(strName)) return false;
		// This returns false for missing keys instead of failing.
		return get(strName).IsInteger();
	}

	/**
	 * Read from input stream
	 * @param in
	 * @throws IOException
	 */
	@Override
	public void Read(ATByteArrayInputStream in) throws IOException {
		// Read replaces the existing contents rather than merging into them.
		clear();
		
		// The record count is a two-byte short. If the stream repeats a key, the last value wins.
		int nRecords = in.ReadShort();
		for (int i = 0; i < nRecords; i++) {
			String strKey = in.ReadString();
			MultiTypeString value = new MultiTypeString();
			value.Read(in);
			put(strKey, value);
		}
	}
	
	/**
	 * Get a byte array
	 * @return
	 * @throws IOException
	 */
	public byte[] GetBytes() throws IOException {
		ATByteArrayOutputStream out = new ATByteArrayOutputStream();
		Write(out);
		return out.toByteArray();
	}

	/**
	 * Write to output stream
	 * @param out
	 * @throws IOException
	 */
	@Override
	public ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws IOException {
		// The count is cast to short, so more than 32767 entries would not round-trip.
		out.write(ByteUtils.ByteArray((short)size()));
		// Write order follows HashMap iteration, which is unspecified, so equal maps may produce
		// different bytes.
		String[] keys = keySet().toArray(new String[size()]);
		for (int i = 0; i < keys.length; i++) {
			out.Write(keys[i]);
			get(keys[i]).Write(out);
		}
		return out;
	}
	
	/**
	 * Size summary string
	 */
	@Override
	public String toString() {
		// Reports only the size, never keys or values.
		StringBuffer ret = new StringBuffer();
		ret.append("size[" + size() + "],");
		return ret.toString();
	}
}
