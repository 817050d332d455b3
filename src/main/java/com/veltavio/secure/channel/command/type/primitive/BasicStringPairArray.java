package com.veltavio.secure.channel.command.type.primitive;

import com.veltavio.secure.channel.IDataType;
import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.util.ByteUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Ordered list of pairs with case-insensitive name lookup. Add does not check for duplicates, but
 * Put does.
 */
public class BasicStringPairArray extends ArrayList<BasicStringPair> implements IDataType {
	public static final long serialVersionUID = -8376926841076228612L;

	/**
	 * Add basic string pair
	 * @param strName
	 * @param strValue
	 * @return
	 */
	public boolean Add(String strName, String strValue) { return Add(new BasicStringPair(strName, strValue)); }
	
	/**
	 * Add basic string pair
	 * @param pair
	 * @return
	 */
	public boolean Add(BasicStringPair pair) { return add(pair); }

	/**
	 * Get value of the name
	 * @param strName
	 * @return
	 */
	public String Get(String strName) {
		for (int i = 0; i < this.size(); i++) {
			// Names compare case-insensitively and the first match wins. strName must not be null.
			if (strName.equalsIgnoreCase(Get(i).GetName())) return Get(i).GetValue();;
		}
		// A missing name gives an empty string, the same as a stored empty value.
		return "";
	}

	/**
	 * Get pair at the index
	 * @param nIndex
	 * @return
	 */
	public BasicStringPair Get(int nIndex) {
		return get(nIndex);
	}

	/**
	 * Input name and value
	 * @param strName
	 * @param strValue
	 * @return
	 */
	public boolean Put(String strName, String strValue) {
		// Replaces the first match's value in place and keeps its original name casing. Otherwise
		// a new pair is appended.
		for (int i = 0; i < this.size(); i++) {
			if (strName.equalsIgnoreCase(Get(i).GetName())) {
				Get(i).SetValue(strValue);
				return true;
			}
		}
		return Add(strName, strValue);
	}

	/**
	 * Remove pair from the array
	 * @param strName
	 * @return
	 */
	public boolean Remove(String strName) {
		for (int i = 0; i < this.size(); i++) {
			if (strName.equalsIgnoreCase(Get(i).GetName())) {
				// Only the first matching pair is removed.
				if (remove(i) == null) return false;
				else return true;
			}
		}
		return false;
	}

	/**
	 * Read from input stream
	 * @param in
	 * @throws IOException
	 */
	@Override
	public void Read(ATByteArrayInputStream in) throws IOException {
		// Read replaces the existing contents rather than appending to them.
		clear();
		
		// The pair count is a two-byte prefix built from the next two stream bytes.
		int nSize = ByteUtils.ByteArray2Short(in.read(), in.read());
		
		for (int i = 0; i < nSize; i++) {
			BasicStringPair pair = new BasicStringPair();
			pair.Read(in);
			Add(pair);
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
		// The count is cast to short, so more than 32767 pairs would not round-trip.
		out.write(ByteUtils.ByteArray((short)size()));
		for (int i = 0; i < size(); i++) {
			Get(i).Write(out);
		}
		return out;
	}
	
	/**
	 * Size summary string
	 */
	@Override
	public String toString() {
		// Reports only the size, never names or values.
		StringBuffer ret = new StringBuffer();
		ret.append("size[" + size() + "],");
		return ret.toString();
	}
}
