/*
 * Sends one result, a command code plus an optional A2AData, back across processes through a
 * Binder callback. Stub.asInterface gives the local object when the binder lives in this process,
 * and a CallBackProxy otherwise. The proxy writes the interface token, the code, a presence flag
 * and the parcelled data, then sends them one-way. Stub.onTransact reads the same fields in the
 * same order and calls the subclass's onCommandResult.
 */
package com.veltavio.smartonepass.a2a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.veltavio.smartonepass.a2a.data.A2AData;

public interface ISOPCommandCallBack extends IInterface {
	public void onCommandResult(int command, A2AData result)
			throws android.os.RemoteException;

	public static abstract class Stub extends Binder implements
			ISOPCommandCallBack {

		public static class CallBackProxy implements ISOPCommandCallBack {
			public IBinder remote;

			public CallBackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onCommandResult(int command, A2AData result)
					throws android.os.RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					// The token must match DESCRIPTOR, because onTransact calls enforceInterface
					// on it before reading anything else.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(command);

					// A 1 or 0 flag lets a null result cross the boundary; the receiver reads it
					// to decide whether to unparcel an A2AData.
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					// FLAG_ONEWAY with a null reply parcel makes the call return without waiting
					// for the receiver, so no reply is read.
					this.remote.transact(Stub.TRANSACTION_onCommandResult,
							_data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.veltavio.smartonepass.a2a.ISOPCommandCallBack";
		public static final int TRANSACTION_onCommandResult = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISOPCommandCallBack asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISOPCommandCallBack))) {
				return ((ISOPCommandCallBack) iin);
			}
			return new CallBackProxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCommandResult: {
				data.enforceInterface(DESCRIPTOR);
				int commandcode = data.readInt();

				A2AData result = null;

				if (0 != data.readInt()) {
					result = A2AData.CREATOR.createFromParcel(data);
				}

				this.onCommandResult(commandcode, result);

				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}

}
