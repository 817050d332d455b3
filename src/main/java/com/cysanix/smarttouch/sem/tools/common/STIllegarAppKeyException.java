package com.cysanix.smarttouch.sem.tools.common;

/**
 * AppKey not found.
 */
@Deprecated
public class STIllegarAppKeyException extends Exception {
	/**
	 * 권한 문제로 발생되는 예외
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	/**
	 * Deprecated. Both constructors only pass through to Exception.
	 */
	public STIllegarAppKeyException() {
		super();
	}

	public STIllegarAppKeyException(String message) {
		super(message);
	}
}
