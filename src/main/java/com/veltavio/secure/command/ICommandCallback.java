/*
 * Receives a command's outcome: OnError with code, message and trace, or OnResult with the raw
 * response.
 */
package com.veltavio.secure.command;

public interface ICommandCallback {
	void OnError(int errorCode, String errorMessage, String debugTrace);
	void OnResult(byte[] response);
}
