package com.veltavio.smartonepass.a2a;

import android.os.RemoteException;

/**
 * SOP command 실행을 위한 Interface
 *
 */
public interface ISOPCommand {
	public void command() throws RemoteException;
}
