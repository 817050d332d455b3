package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

/** Outcome of one OTA session: the server's transaction id and whether the card operation failed. */
public class OtaResult {
	public String tid = null;
	public boolean fail = true;

	public OtaResult(String tid, boolean fail) {
		this.tid = tid;
		this.fail = fail;
	}

	public String getTid() {
		return tid;
	}

	public boolean isFail() {
		return fail;
	}
}
