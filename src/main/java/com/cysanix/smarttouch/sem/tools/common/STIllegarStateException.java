package com.cysanix.smarttouch.sem.tools.common;

/**
 * Message-only checked exception for requests the current state cannot serve.
 */
public class STIllegarStateException extends Exception {
	/**
	 * SEM이 해당 요청에 대해 처리할 수 없는 상태.
	 */
	public static final long serialVersionUID = -5386690308937765255L;
	public STIllegarStateException() {
		super();
	}

	public STIllegarStateException(String message) {
		super(message);
	}
}
