/*
 * Defines the reverse Binder channel: callbacks the service invokes on a client, reporting a
 * connection with two binders, a disconnection with a reason string, or an upgrade with two
 * binders and a request string. It follows the same pattern as IVerify: Stub.asInterface hands
 * back the local Stub or a VerifyConnectionProxy, the proxy writes the descriptor, the arguments
 * and a code 1 to 3, and Stub.onTransact checks the token and reads the arguments back in the same
 * order before calling the client's implementation. An IVerify registration passes an instance of
 * this interface as its callback binder.
 */
package com.kt.ollehusimmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVerifyConnection extends IInterface {
    /**
     * Called when the connection is established.
     */
    void onConnected(IBinder binder, IBinder drmBinder) throws RemoteException;

    /**
     * Called when the connection is closed.
     *
     * @param reason reason of the disconnection
     */
    void onDisconnected(String reason) throws RemoteException;

    void onUpgrade(IBinder binder, IBinder drmBinder, String reqUrl) throws  RemoteException;


    /**
     * Clients extend Stub to receive the callbacks; the constructor registers this object under
     * the descriptor for same-process lookups.
     */
    abstract class Stub extends Binder implements IVerifyConnection {
        public Stub() {
            attachInterface(this, "com.kt.ollehusimmanager.aidl.IVerifyConnection");
        }

        /**
         * Same rule as IVerify.Stub.asInterface: null gives null, a local implementation is
         * returned directly, and anything else is wrapped in a proxy.
         */
        public static IVerifyConnection asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                return iInterface != null && iInterface instanceof IVerifyConnection ? (IVerifyConnection) iInterface : new VerifyConnectionProxy(binder);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    // The two binders are read in write order, binder then drmBinder; swapping the
                    // reads would hand each to the wrong parameter.
                    onConnected(data.readStrongBinder(), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    onDisconnected(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    // Either binder or reqUrl arrives as null if the sender wrote null.
                    onUpgrade(data.readStrongBinder(), data.readStrongBinder(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Lets the service side call back into a client in another process; each call blocks until
         * the client's onTransact returns.
         */
        public static class VerifyConnectionProxy implements IVerifyConnection {
            public IBinder binder;

            public VerifyConnectionProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onConnected(IBinder binder, IBinder drmBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    data.writeStrongBinder(binder);
                    data.writeStrongBinder(drmBinder);
                    // The binder parameter shadows the field, so this.binder is needed to reach
                    // the remote client; plain binder would target the argument instead.
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    data.writeString(reason);
                    // No parameter shadows the field here, so plain binder is the remote client.
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpgrade(IBinder binder, IBinder drmBinder, String reqUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                    data.writeStrongBinder(binder);
                    data.writeStrongBinder(drmBinder);
                    data.writeString(reqUrl);
                    // As in onConnected, this.binder avoids the shadowing binder parameter.
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, as in every proxy method of this interface.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
