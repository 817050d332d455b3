/*
 * Checked exception for a component permission failure, with an optional message and no state of
 * its own.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarCompPermissionException extends Exception {
	/**
	 * 권한 문제로 발생되는 예외
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarCompPermissionException() {
		super();
	}

	public STIllegarCompPermissionException(String message) {
		super(message);
	}
}
