/*
 * Checked exception for OTA processing that carries a string error code beside the message,
 * defaulting to "unknown" unless the two-argument constructor supplies one.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STOtaProcException extends Exception {

	/**
	 * UICC OTA Processing Exception
	 * 
	 */
	public static final long serialVersionUID = 5168371464280083468L;

	public String errorCode			= "unknown";
	
	public STOtaProcException() {
		super();
		this.errorCode = "unknown";
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public STOtaProcException(String message) {
		super(message);
		this.errorCode = "unknown";
	}

	public STOtaProcException(String message, String errorCode) {
		super(message);
		// Skipping a null code leaves "unknown" in place, so callers see a string either way.
		if(errorCode != null)
			this.errorCode = errorCode;
	}
	
}
