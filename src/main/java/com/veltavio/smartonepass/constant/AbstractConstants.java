/*
 * Supplies defaults shared by the carrier and secure-element constants classes: test, debug and
 * staging all return false, there is a byte-array AID and a separate AID string, and the timeout
 * is 30 * 1000. Subclasses may override IsStaging and GetTimeout, but TEST, DEBUG and both AID
 * getters are final.
 */
package com.veltavio.smartonepass.constant;

import com.veltavio.secure.constant.ISecureConstants;

public abstract class AbstractConstants implements ISecureConstants {
	public static final byte[] aid = {(byte) 0xa0, 0x00, 0x00, 0x05, (byte) 0x82, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x16};

	@Override
	public final boolean TEST() {
		return false;
	}

	@Override
	public final boolean DEBUG() {
		return false;
	}

	@Override
	public boolean IsStaging() {
		return false;
	}

	@Override
	public final byte[] GetAID() {
		return aid;
	}

	@Override
	public final String GetAIDString() {
		return "A0000005820000000000000000000016";
	}

	@Override
	public int GetTimeout() {
		return 30 * 1000;
	}
}
