/*
 * Binder glue for the callback the proxy service uses to reach a registered client. The client's
 * Stub decodes the three callbacks into calls on its implementation, and the service holds a Proxy
 * that encodes them. No callback carries a registration id; the binder itself identifies the
 * client. A response crosses as a presence int, 1 or 0, followed by its parcel only when present.
 */
package com.priralio.tsmproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.priralio.usimlib.TsmResponse;

/**
 * Callback binder that a client registers with ITsmClientService: told when the proxy is ready, of
 * the progress of a request, and of its end with the response. Transaction codes follow the
 * declaration order from FIRST_CALL_TRANSACTION.
 */
public interface ITsmClientServiceListener extends IInterface {
	String DESCRIPTOR = "com.priralio.tsmproxy.ITsmClientServiceListener";

	void onSEServiceConnected() throws RemoteException;

	void onProgressChanged(String progress, String msg) throws RemoteException;

	void onRequestStopped(TsmResponse res) throws RemoteException;

	abstract class Stub extends Binder implements ITsmClientServiceListener {
		/**
		 * Must match the codes used by the peer; reordering breaks compatibility.
		 */
		static final int TRANSACTION_onSEServiceConnected = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onProgressChanged = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onRequestStopped = FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local Stub in the same process, and otherwise a
		 * Proxy.
		 */
		public static ITsmClientServiceListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			return iInterface instanceof ITsmClientServiceListener ? (ITsmClientServiceListener) iInterface : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_onSEServiceConnected:
				data.enforceInterface(DESCRIPTOR);
				onSEServiceConnected();
				reply.writeNoException();
				return true;
			case TRANSACTION_onProgressChanged:
				data.enforceInterface(DESCRIPTOR);
				// Arguments are evaluated left to right, so progress is read before msg, matching
				// the Proxy's write order.
				onProgressChanged(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onRequestStopped:
				data.enforceInterface(DESCRIPTOR);
				// A flag of 0 delivers a null response to onRequestStopped.
				onRequestStopped(data.readInt() != 0 ? TsmResponse.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		public static class Proxy implements ITsmClientServiceListener {
			public IBinder binder;

			public Proxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			/**
			 * Flag 0 makes the call synchronous: the service blocks until the client's onTransact
			 * returns. readException rethrows an error the client wrote, and both parcels are
			 * recycled even on failure.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					binder.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Header only: callbacks carry no registration id.
			 */
			private static Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void onSEServiceConnected() throws RemoteException {
				call(TRANSACTION_onSEServiceConnected, start());
			}

			@Override
			public void onProgressChanged(String progress, String msg) throws RemoteException {
				Parcel data = start();
				data.writeString(progress);
				data.writeString(msg);
				call(TRANSACTION_onProgressChanged, data);
			}

			@Override
			public void onRequestStopped(TsmResponse res) throws RemoteException {
				Parcel data = start();
				// The presence flag mirrors the Stub's readInt() != 0 check.
				if (res != null) {
					data.writeInt(1);
					res.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_onRequestStopped, data);
			}
		}
	}
}
