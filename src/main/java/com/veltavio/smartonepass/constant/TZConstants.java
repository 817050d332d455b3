/*
 * Supplies TZ settings as fixed values: an SPID number, the same UUID as TAPConstants, and false
 * for the required-TA, TA-encrypted and required-PerSO flags. The forward service key URL,
 * subscriber URL and subscriber ID all return null, so callers receive null for each of them.
 */
package com.veltavio.smartonepass.constant;

import com.veltavio.secure.tz.ITZConstants;

public class TZConstants extends AbstractConstants implements ITZConstants {
	@Override
	public int GetSPID() {
		return 239812;
	}

	@Override
	public String GetUUID() {
		return "54750013000100010000000000000016";
	}

	@Override
	public boolean GetRequiredTA() {
		return false;
	}

	@Override
	public boolean GetTAEncypted() {
		return false;
	}

	@Override
	public boolean GetRequiredPerSO() {
		return false;
	}

	@Override
	public String GetForwardServiceKeyUrl() {
		return null;
	}

	@Override
	public String GetSubscriberUrl() {
		return null;
	}

	@Override
	public String GetSubscriberId() {
		return null;
	}
}
