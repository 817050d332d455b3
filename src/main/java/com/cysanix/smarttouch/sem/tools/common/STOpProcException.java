/*
 * Deprecated checked exception that adds a string error code to the message; the code starts as
 * "unknown" and only the two-argument constructor can replace it.
 */
package com.cysanix.smarttouch.sem.tools.common;

@Deprecated
public class STOpProcException extends Exception {

	/**
	 * UICC Operation Processing Exception
	 */
	public static final long serialVersionUID = 5168371464280083468L;

	public String errorCode			= "unknown";
	
	public STOpProcException() {
		super();
		this.errorCode = "unknown";
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public STOpProcException(String message) {
		super(message);
		this.errorCode = "unknown";
	}

	public STOpProcException(String message, String errorCode) {
		super(message);
		// A null code keeps the initializer's "unknown", so a null argument still gives a usable
		// value.
		if(errorCode != null)
			this.errorCode = errorCode;
	}
	
}
