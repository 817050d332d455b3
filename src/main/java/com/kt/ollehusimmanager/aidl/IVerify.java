/*
 * Defines a Binder IPC contract for registering and unregistering IVerifyConnection callbacks,
 * with a Stub that decodes incoming transactions and a VerifyProxy that encodes calls for a remote
 * object. A caller gets an IVerify through Stub.asInterface, which returns the Stub itself in the
 * same process and otherwise the proxy. Each proxy method writes the descriptor token, its
 * arguments in a fixed order and a transaction code 1, 2 or 3. Stub.onTransact checks the token,
 * reads the arguments in that same order and dispatches to the abstract method the service
 * implements, so codes and argument order on both sides must change together.
 */
package com.kt.ollehusimmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVerify extends IInterface {
    /**
     * Register the callback to verify connection.
     *
     * @param packageName package name of user app
     * @param serviceName name of process who starts service
     * @param isDrmApp    flag passed to the service
     * @param callback    callback of user app
     */
    void registerCallback(String packageName, String serviceName,
                          boolean isDrmApp, IVerifyConnection callback) throws RemoteException;

    /**
     * @param serviceName        caller process name
     * @param packageName        user's packageName
     * @param serverIp           server's ip address
     * @param serverPort         server's port
     * @param callBackIVerifyCon user's callback
     */
    void registerSetServerCallback(String serviceName, String packageName,
                                   String serverIp, int serverPort, IVerifyConnection callBackIVerifyCon) throws RemoteException;


    /**
     * for unregister callback of user
     *
     * @param callbackIVerifyCon - user callback
     */
    void unregisterCallback(IVerifyConnection callbackIVerifyCon) throws RemoteException;


    /**
     * The service extends Stub and implements the three methods; attachInterface registers this
     * object under the descriptor so queryLocalInterface on it finds it in-process.
     */
    abstract class Stub extends Binder implements IVerify {
        public Stub() {
            attachInterface(this, "com.kt.ollehusimmanager.aidl.IVerify");
        }

        /**
         * A null binder gives null, a binder in this process that implements IVerify is returned
         * directly with no parceling, and any other binder is wrapped in a VerifyProxy.
         */
        public static IVerify asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.kt.ollehusimmanager.aidl.IVerify");
                return iInterface != null && iInterface instanceof IVerify ? (IVerify) iInterface : new VerifyProxy(binder);
            }
        }

        /**
         * Dispatches on the code each VerifyProxy method sends; enforceInterface rejects data
         * whose leading token is not this descriptor, and reading arguments in any order other
         * than the proxy's write order would assign them to the wrong parameters.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerify");
                    // The boolean travels as an int, 1 for true and 0 for false, and a null
                    // callback binder comes back from asInterface as null.
                    registerCallback(data.readString(), data.readString(), data.readInt() != 0, IVerifyConnection.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerify");
                    registerSetServerCallback(data.readString(), data.readString(), data.readString(), data.readInt(), IVerifyConnection.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerify");
                    unregisterCallback(IVerifyConnection.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query, which carries no interface token, so
                // no enforceInterface call is made here.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.kt.ollehusimmanager.aidl.IVerify");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class VerifyProxy implements IVerify {
            public IBinder binder;

            public VerifyProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void registerCallback(String packageName, String serviceName, boolean isDrmApp, IVerifyConnection callback) throws RemoteException {
                // Parcels come from the pool and are recycled in finally so they go back even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerify");
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    data.writeInt(isDrmApp ? 1 : 0);
                    // asBinder is only called on a non-null callback; null is sent as a null
                    // binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    binder.transact(1, data, reply, 0);
                    // Rethrows locally any exception the remote side recorded in the reply; a
                    // normal reply carries only the no-exception marker written by onTransact.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerSetServerCallback(String serviceName, String packageName, String serverIp, int serverPort, IVerifyConnection callBackIVerifyCon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerify");
                    data.writeString(serviceName);
                    data.writeString(packageName);
                    data.writeString(serverIp);
                    // The port is sent as a plain int; no range check is made on either side.
                    data.writeInt(serverPort);
                    data.writeStrongBinder(callBackIVerifyCon != null ? callBackIVerifyCon.asBinder() : null);
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IVerifyConnection callbackIVerifyCon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerify");
                    data.writeStrongBinder(callbackIVerifyCon != null ? callbackIVerifyCon.asBinder() : null);
                    // Code 3 pairs with the unregister branch in onTransact.
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
