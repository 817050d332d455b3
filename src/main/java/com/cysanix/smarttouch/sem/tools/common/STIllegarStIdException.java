/*
 * Checked exception for invalid stId information, with just the default and message constructors.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarStIdException extends Exception {
	/**
	 * 잘못된 stId 정보로 발생되는 예외 
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarStIdException() {
		super();
	}

	public STIllegarStIdException(String message) {
		super(message);
	}
}
