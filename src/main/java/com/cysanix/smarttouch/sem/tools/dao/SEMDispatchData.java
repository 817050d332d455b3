/*
 * Mutable holder for one progress report. getInstance returns a new object on each call, so every
 * report posted by Perso is its own object.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/** Progress of an asynchronous API: its type, a status "0".."100" and a message. */
public class SEMDispatchData extends AbstractDao {
	public APITypeCode type = null;
	public String status = null;
	public String message = null;

	/**
	 * Takes no values; callers fill the three fields with the setters.
	 */
	public static SEMDispatchData getInstance() {
		return new SEMDispatchData();
	}

	public APITypeCode getType() {
		return type;
	}

	public void setType(APITypeCode type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
