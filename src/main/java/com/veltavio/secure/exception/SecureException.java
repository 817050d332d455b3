/*
 * Base checked exception that CardException extends.
 */
package com.veltavio.secure.exception;

public class SecureException extends Exception {
	public static final long serialVersionUID = -3031749869009723804L;

	public SecureException(String message) {
		super(message);
	}
}
