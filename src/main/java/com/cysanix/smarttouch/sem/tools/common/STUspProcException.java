/*
 * Checked exception for USP processing that carries a string error code beside the message; the
 * code is "unknown" unless the two-argument constructor gets a non-null value.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STUspProcException extends Exception {

	/**
	 * UICC USP Processing Exception
	 *
	 */
	public static final long serialVersionUID = 5168371464280083468L;

	public String errorCode			= "unknown";
	
	public STUspProcException() {
		super();
		this.errorCode = "unknown";
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public STUspProcException(String message) {
		super(message);
		this.errorCode = "unknown";
	}

	public STUspProcException(String message, String errorCode) {
		super(message);
		// Without this check a null argument would replace "unknown"; with it, the default stays.
		if(errorCode != null)
			this.errorCode = errorCode;
	}
	
}
