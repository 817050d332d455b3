/*
 * Defines a Binder interface for a remote agent service with five calls: bind, unbind, version
 * query, and callback register and unregister. A client turns an IBinder into this interface with
 * Stub.asInterface, which returns the local object in the same process and a Proxy otherwise. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends them with a
 * transaction code and reads the reply. On the service side, Stub.onTransact matches that code,
 * checks the token, calls the concrete implementation and writes the reply in the same order. Both
 * sides must agree on the descriptor and the transaction codes.
 */
package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISEIOAgentService extends IInterface {
	boolean bindToSEIO() throws RemoteException;
	String getVersion() throws RemoteException;
	void registerCallback(ISEIOConnection connection) throws RemoteException;
	void unBindToSEIO() throws RemoteException;
	void unregisterCallback(ISEIOConnection connection) throws RemoteException;
	public abstract static class Stub extends Binder implements ISEIOAgentService {
	    public static class Proxy implements com.cysanix.seio.aidl.ISEIOAgentService {
	        /**
	         * Binder of the remote service; every Proxy call transacts on it, and asBinder returns
	         * it so the proxy can be passed on or compared.
	         */
	        public IBinder remote;
	        public Proxy(IBinder binder) {
	            this.remote = binder;
	        }

	        public IBinder asBinder() {
	            return this.remote;
	        }

	        /**
	         * Blocks until the service replies, since flags 0 is not one-way. readException
	         * rethrows any exception the service side reported, before the result is read. The
	         * boolean travels as an int, so any nonzero value means true.
	         */
	        public boolean bindToSEIO() throws RemoteException {
	            boolean result = false;
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(Stub.DESCRIPTOR);
	                this.remote.transact(Stub.TRANSACTION_bindToSEIO, data, reply, 0);
	                reply.readException();
	                if (reply.readInt() != 0) {
	                    result = true;
	                }
	                return result;
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

	        public java.lang.String getVersion() throws RemoteException {
	            String result = null;
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(Stub.DESCRIPTOR);
	                this.remote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
	                reply.readException();
	                // May be null if the service wrote a null string.
	                result = reply.readString();
	                return result;
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

	        public void registerCallback(com.cysanix.seio.aidl.ISEIOConnection connection) throws android.os.RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(Stub.DESCRIPTOR);
	                // Sends the callback's binder rather than the object, and the service rebuilds
	                // an ISEIOConnection from it with ISEIOConnection.Stub.asInterface. A null
	                // connection is sent as a null binder.
	                _data.writeStrongBinder(connection != null ? connection.asBinder() : null);
	                remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	        }
	        public void unBindToSEIO() throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(Stub.DESCRIPTOR);
	                this.remote.transact(Stub.TRANSACTION_unBindToSEIO, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

	        public void unregisterCallback(com.cysanix.seio.aidl.ISEIOConnection connection) throws android.os.RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(Stub.DESCRIPTOR);
	                _data.writeStrongBinder(connection != null ? connection.asBinder() : null);
	                this.remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	        }
	    }

	    /**
	     * Interface token written first in every request and checked by enforceInterface; it must
	     * match on both ends.
	     */
	    private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOAgentService";
	    /**
	     * Each Proxy method and its onTransact case must use the same value, so renumbering one
	     * side alone routes calls to the wrong method.
	     */
	    static final int TRANSACTION_bindToSEIO = 2;
	    static final int TRANSACTION_getVersion = 1;
	    static final int TRANSACTION_registerCallback = 4;
	    static final int TRANSACTION_unBindToSEIO = 3;
	    static final int TRANSACTION_unregisterCallback = 5;

	    public Stub() {
	        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
	        // finds it when caller and service share a process.
	        attachInterface(this, DESCRIPTOR);
	    }

	    public static com.cysanix.seio.aidl.ISEIOAgentService asInterface(IBinder binder) {
	        if (binder == null) {
	            return null;
	        }
	        // In the same process this returns the Stub itself, so calls run directly without
	        // parceling. A binder from another process yields null here and is wrapped in a Proxy.
	        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
	        return (localInterface == null || !(localInterface instanceof com.cysanix.seio.aidl.ISEIOAgentService)) ? new Proxy(binder) : (com.cysanix.seio.aidl.ISEIOAgentService) localInterface;
	    }

	    public IBinder asBinder() {
	        return this;
	    }

	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        switch (code) {
	            case TRANSACTION_bindToSEIO:
	                // Rejects requests whose leading token differs from DESCRIPTOR before any
	                // argument is read.
	                data.enforceInterface(DESCRIPTOR);
	                boolean bindToSEIO = bindToSEIO();
	                // writeNoException must come before the result because the Proxy calls
	                // readException before reading the value.
	                reply.writeNoException();
	                reply.writeInt(bindToSEIO ? 1 : 0);
	                return true;
	            case TRANSACTION_unBindToSEIO:
	                data.enforceInterface(DESCRIPTOR);
	                unBindToSEIO();
	                reply.writeNoException();
	                return true;
	            case TRANSACTION_registerCallback:
	                data.enforceInterface(DESCRIPTOR);
	                registerCallback(com.cysanix.seio.aidl.ISEIOConnection.Stub.asInterface(data.readStrongBinder()));
	                reply.writeNoException();
	                return true;
	            case TRANSACTION_unregisterCallback:
	                data.enforceInterface(DESCRIPTOR);
	                unregisterCallback(com.cysanix.seio.aidl.ISEIOConnection.Stub.asInterface(data.readStrongBinder()));
	                reply.writeNoException();
	                return true;
	            case TRANSACTION_getVersion:
	                data.enforceInterface(DESCRIPTOR);
	                String version = getVersion();
	                reply.writeNoException();
	                reply.writeString(version);
	                return true;
	            // Answers this fixed code with the descriptor alone, without a token check, so a
	            // caller can ask which interface this binder implements.
	            case 1598968902:
	                reply.writeString(DESCRIPTOR);
	                return true;
	            default:
	                // Unknown codes fall through to Binder's default handling.
	                return super.onTransact(code, data, reply, flags);
	        }
	    }
	}
}
