package com.cysanix.smarttouch.sem.tools.smartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * The USIM as the components reach it: one channel opened by connect (a number above 0) and closed
 * by disconnect (which answers 0), raw command APDUs, and SELECT by AID on that channel. No method
 * throws; a failure is -1 or a null answer.
 */
public abstract class AbstractSmartcard {
	public static final byte[] RESULT_SUCCESS = { (byte) 0x90, 0x00 };

	public abstract int connect();

	public abstract int disconnect();

	/** The open channel, or -1. */
	public abstract int getChannel();

	public abstract byte[] getATR();

	/** The answer (data and status word), or null when the card cannot be reached. */
	public abstract byte[] transmit(byte[] apdu);

	public boolean isResponseSuccess(byte[] response) {
		return response != null && response.length >= 2
				&& response[response.length - 2] == RESULT_SUCCESS[0] && response[response.length - 1] == RESULT_SUCCESS[1];
	}

	/** SELECT by AID (00 A4 04 00) on the open channel. */
	public byte[] cmdSELECT(byte[] aid) {
		byte[] apdu = new byte[6 + aid.length];
		apdu[1] = (byte) 0xA4;
		apdu[2] = 0x04;
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		byte[] response = transmit(apdu);
		LOG.info("++ select [%s] : [%s]", BinaryUtil.toHexString(aid), BinaryUtil.toHexString(response));
		return response;
	}

	/** SELECT by AID for a component, logged with its id. */
	public byte[] cmdSELECT(String compId, byte[] aid) {
		LOG.info("++ select for [%s]", compId);
		return cmdSELECT(aid);
	}
}
