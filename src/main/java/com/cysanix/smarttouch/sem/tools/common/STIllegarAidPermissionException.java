/*
 * Checked exception for a permission failure tied to an AID; it carries only an optional message.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarAidPermissionException extends Exception {
	/**
	 * 권한 문제로 발생되는 예외
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarAidPermissionException() {
		super();
	}

	public STIllegarAidPermissionException(String message) {
		super(message);
	}
}
