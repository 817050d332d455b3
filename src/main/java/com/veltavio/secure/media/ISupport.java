package com.veltavio.secure.media;

import com.veltavio.secure.callback.ISupportMediaCallback;

/**
 * Checks whether this device can use a medium; the answer goes to the callback.
 */
public interface ISupport {
	void run(ISupportMediaCallback callback);

	boolean loadSupportCache();

	void saveSupportCache();
}
