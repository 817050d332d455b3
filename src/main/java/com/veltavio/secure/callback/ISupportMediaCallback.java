package com.veltavio.secure.callback;

/**
 * Answer of a support check: result is 'Y' supported, 'N' not supported, 'V' agent needs an update,
 * 'E' error.
 */
public interface ISupportMediaCallback {
	void OnResponse(String modelNo, String fwVersion, int media, char result);
}
