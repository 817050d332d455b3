package com.veltavio.secure.callback;

/**
 * Progress and outcome of a connector's Initialize / InitializeStatus.
 */
public interface ISecureStorageCallback {
	void OnProgress(int media, int index, int count);

	void OnLoadStorage(int media, boolean loaded);

	void OnError(int media, int code, String msg);

	void OnDestroy(int media);
}
