/*
 * Binder glue for the TSM proxy service. Stub decodes incoming transactions into calls on the
 * local implementation, and Proxy encodes calls into parcels on a remote binder. Both sides must
 * write and read in the same order: the interface token, then the registration id for every call
 * except registerClient, then the call's own argument. asInterface picks the local object when the
 * binder is in the same process, otherwise it wraps the binder in a Proxy. A request crosses as a
 * presence int, 1 or 0, followed by its own parcel only when it is present.
 */
package com.priralio.tsmproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.priralio.usimlib.TsmRequest;

/**
 * Binder interface of the TSM proxy service (bound with the action of the same name). A client
 * registers its listener, gets a registration id and names it in every later call; a request's
 * answer comes back through the listener. Transaction codes follow the declaration order from
 * FIRST_CALL_TRANSACTION.
 */
public interface ITsmClientService extends IInterface {
	/**
	 * Written as the interface token by every Proxy call and checked by enforceInterface on the
	 * receiving side, so both ends must use exactly this string.
	 */
	String DESCRIPTOR = "com.priralio.tsmproxy.ITsmClientService";

	int registerClient(ITsmClientServiceListener listener) throws RemoteException;

	void unregisterClient(int regId) throws RemoteException;

	/** 0 production, 1 verification, 2 development. */
	void setServerType(int regId, int type) throws RemoteException;

	void setServerAddr(int regId, String addr) throws RemoteException;

	void startRequest(int regId, TsmRequest req) throws RemoteException;

	void stopRequest(int regId) throws RemoteException;

	abstract class Stub extends Binder implements ITsmClientService {
		/**
		 * Stub and Proxy must agree on these codes; reordering them changes the wire protocol for
		 * any peer built against the old order.
		 */
		static final int TRANSACTION_registerClient = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterClient = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setServerType = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setServerAddr = FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_startRequest = FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_stopRequest = FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. A binder in the same process returns the Stub itself, so
		 * calls skip parceling entirely.
		 */
		public static ITsmClientService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			return iInterface instanceof ITsmClientService ? (ITsmClientService) iInterface : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_registerClient:
				// enforceInterface throws SecurityException when the token does not match, before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// A null listener arrives as a null binder and is passed on as null. regId is
				// written after writeNoException, because Proxy.call reads it only after
				// readException.
				int regId = registerClient(ITsmClientServiceListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(regId);
				return true;
			case TRANSACTION_unregisterClient:
				data.enforceInterface(DESCRIPTOR);
				unregisterClient(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_setServerType:
				data.enforceInterface(DESCRIPTOR);
				setServerType(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_setServerAddr:
				data.enforceInterface(DESCRIPTOR);
				setServerAddr(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_startRequest:
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				// The id is read into a local first, so the wire order stays id, then presence
				// flag, then request. A flag of 0 passes a null request.
				startRequest(id, data.readInt() != 0 ? TsmRequest.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_stopRequest:
				data.enforceInterface(DESCRIPTOR);
				stopRequest(data.readInt());
				reply.writeNoException();
				return true;
			// Answers the descriptor query without a token check, as the framework expects for
			// this code.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				// Unknown codes fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		public static class Proxy implements ITsmClientService {
			public IBinder binder;

			public Proxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			/**
			 * Shared header for every call except registerClient: token, then registration id.
			 */
			private static Parcel start(int regId) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(regId);
				return data;
			}

			/** Sends the call and answers the reply's int (0 when there is none). */
			private int call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flag 0 makes the call synchronous, so it waits for the Stub's reply.
					binder.transact(code, data, reply, 0);
					// Rethrows any exception the Stub wrote in place of writeNoException.
					reply.readException();
					// Only registerClient leaves an int after the no-exception header. For
					// example, dataAvail is 4 there, so regId is returned; void calls leave 0
					// bytes and get 0.
					return reply.dataAvail() >= 4 ? reply.readInt() : 0;
				} finally {
					// Runs even when transact throws; callers must not touch data after call
					// returns.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int registerClient(ITsmClientServiceListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return call(TRANSACTION_registerClient, data);
			}

			@Override
			public void unregisterClient(int regId) throws RemoteException {
				call(TRANSACTION_unregisterClient, start(regId));
			}

			@Override
			public void setServerType(int regId, int type) throws RemoteException {
				Parcel data = start(regId);
				data.writeInt(type);
				call(TRANSACTION_setServerType, data);
			}

			@Override
			public void setServerAddr(int regId, String addr) throws RemoteException {
				Parcel data = start(regId);
				data.writeString(addr);
				call(TRANSACTION_setServerAddr, data);
			}

			@Override
			public void startRequest(int regId, TsmRequest req) throws RemoteException {
				Parcel data = start(regId);
				// The 1/0 flag mirrors the Stub's readInt() != 0 check; without it the Stub could
				// not tell null from a request.
				if (req != null) {
					data.writeInt(1);
					req.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_startRequest, data);
			}

			@Override
			public void stopRequest(int regId) throws RemoteException {
				call(TRANSACTION_stopRequest, start(regId));
			}
		}
	}
}
