/*
 * Checked exception raised for partner permission failures; it carries an optional message and
 * nothing else.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarPartnerPermissionException extends Exception {
	/**
	 * 파트너 권한 문제로 발생되는 예외
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarPartnerPermissionException() {
		super();
	}

	public STIllegarPartnerPermissionException(String message) {
		super(message);
	}
}
