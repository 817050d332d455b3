/*
 * Binder interface through which the agent calls its client back. A Proxy packs onConnected and
 * onDisconnected into parcels for a remote binder, and the Stub unpacks them and calls its own
 * implementation. asInterface decides which one a caller gets: the local Stub when the binder is
 * in this process, otherwise a new Proxy around the binder.
 */
package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the SEIO agent to its client: the agent's link to the secure element came up
 * (onConnected) or went down with a state code (onDisconnected, -30 or -40). Written like
 * ISEIOAgentService: same descriptor scheme, Stub on the client side, Proxy in the agent.
 */
public interface ISEIOConnection extends IInterface {
	void onConnected() throws RemoteException;
	void onDisconnected(int state) throws RemoteException;

	public abstract static class Stub extends Binder implements ISEIOConnection {
		public static class Proxy implements ISEIOConnection {
			public IBinder remote;
			public Proxy(IBinder binder) {
				this.remote = binder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onConnected() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Flags 0 make the call synchronous, so the agent waits until the client's
					// onConnected has returned.
					this.remote.transact(Stub.TRANSACTION_onConnected, data, reply, 0);
					// Throws if the reply carries an exception instead of the no-exception header
					// that the Stub writes.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onDisconnected(int state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The Stub reads this int right after it checks the token, so the write order
					// here must match the read order there.
					data.writeInt(state);
					this.remote.transact(Stub.TRANSACTION_onDisconnected, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOConnection";
		static final int TRANSACTION_onConnected = 1;
		static final int TRANSACTION_onDisconnected = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISEIOConnection asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// Because the constructor calls attachInterface, queryLocalInterface returns the Stub
			// itself when the binder is in this process, so local calls skip parceling.
			return (localInterface == null || !(localInterface instanceof ISEIOConnection)) ? new Proxy(binder) : (ISEIOConnection) localInterface;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_onConnected:
					// Rejects any parcel whose token differs from the DESCRIPTOR that the Proxy
					// wrote.
					data.enforceInterface(DESCRIPTOR);
					onConnected();
					reply.writeNoException();
					return true;
				case TRANSACTION_onDisconnected:
					data.enforceInterface(DESCRIPTOR);
					onDisconnected(data.readInt());
					reply.writeNoException();
					return true;
				// Answers the binder's descriptor query with the descriptor alone, with no token
				// check.
				case 1598968902:
					reply.writeString(DESCRIPTOR);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
