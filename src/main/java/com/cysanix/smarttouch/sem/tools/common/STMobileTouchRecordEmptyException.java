/*
 * Checked exception for empty mobile touch records, carrying only an optional detail message and
 * no other state.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STMobileTouchRecordEmptyException extends Exception {
	/**
	 * Mobile Touch Record Empty
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STMobileTouchRecordEmptyException() {
		super();
	}

	public STMobileTouchRecordEmptyException(String message) {
		super(message);
	}
}
