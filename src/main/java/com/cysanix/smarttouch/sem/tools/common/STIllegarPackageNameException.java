/*
 * Checked exception for an invalid package name; it adds nothing beyond Exception's message
 * constructor.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarPackageNameException extends Exception {
	/**
	 * 잘못된 패키지 이름 예외
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarPackageNameException() {
		super();
	}

	public STIllegarPackageNameException(String message) {
		super(message);
	}
}
