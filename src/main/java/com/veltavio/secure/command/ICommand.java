package com.veltavio.secure.command;

import com.veltavio.secure.exception.SecureException;

/**
 * A command to the OTP applet: run(callback) connects, selects and reports; run() holds its steps.
 */
public interface ICommand {
	void run(ICommandCallback callback);

	byte[] run() throws SecureException;
}
