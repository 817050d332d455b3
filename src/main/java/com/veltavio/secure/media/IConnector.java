package com.veltavio.secure.media;

import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.exception.SecureException;

/**
 * A secure medium (USIM applet or TEE trusted application) as SOPService and the commands use it.
 */
public interface IConnector {
	int Initialize(ISecureStorageCallback callback);

	int InitializeStatus(ISecureStorageCallback callback);

	void Finalize();

	void setTimeout(int timeout);

	int Connect();

	int Disconnect();

	int ConnectionStatus();

	int StorageStatus();

	int GetMediaType();

	byte[] Select(byte defaultCLA, byte[] aid) throws SecureException;

	byte[] Transmit(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) throws SecureException;
}
