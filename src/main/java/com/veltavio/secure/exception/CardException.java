/*
 * Exception that keeps a numeric card result and writes it into the message as hex, optionally
 * after a hex dump of data.
 */
package com.veltavio.secure.exception;

import com.veltavio.secure.util.ByteUtils;

public class CardException extends SecureException {
	
	public CardException(String message, int nResult) {
		// %04X pads to at least four digits, so 255 gives 0x00FF.
		super(String.format("%s : 0x%04X", message, nResult));
		this.m_nResult = nResult;
	}

	public CardException(String message, byte[] data, int nResult) {
		this(String.format("%s : %s", message, ByteUtils.BytesToHexString(data)), nResult);
	}

	public static final long serialVersionUID = 2186684697165257457L;
	public int m_nResult = 0;

	public int GetResult() {
		return m_nResult;
	}

}
