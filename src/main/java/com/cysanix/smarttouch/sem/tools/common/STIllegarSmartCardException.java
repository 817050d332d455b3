/*
 * Checked exception for an invalid smart card state, holding only an optional message.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarSmartCardException extends Exception {

	public static final long serialVersionUID = 5168371464280083468L;

	public STIllegarSmartCardException() {
		super();
	}

	public STIllegarSmartCardException(String message) {
		super(message);
	}
}
