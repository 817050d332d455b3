/*
 * Defines a Binder interface with two install calls that each return a CommandResult, plus the
 * Stub and Proxy that carry those calls between processes. A client gets an object from
 * Stub.asInterface; across processes it is a Proxy that writes the interface token and arguments
 * into a Parcel, sends them under a transaction code and rebuilds the result from the reply. On
 * the service side, Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the implementation and writes the result. For each code, what Proxy writes and what Stub
 * reads must keep the same order and types.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface RootPADeveloperIfc extends IInterface {
    public abstract CommandResult installTrustlet(int commandId, byte[] uuid, byte[] trustletBin, int trustletBinLength, byte[] trustletHeader, int appId, int flags, int trustletType)
            throws RemoteException;

    public abstract CommandResult installTrustletOrKey(int commandId, byte[] uuid, byte[] trustletBin, byte[] queryStr, int queryStrLength, byte[] response)
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements RootPADeveloperIfc {
        /**
         * These codes must match the literal codes Proxy passes to transact; changing one side
         * alone sends calls to the wrong method.
         */
        static final int TRANSACTION_installTrustlet = 2;
        static final int TRANSACTION_installTrustletOrKey = 1;

        public Stub() {
            attachInterface(this, "com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
        }

        /**
         * Returns null for a null binder, and the local object itself when the binder lives in
         * this process and implements the interface. Otherwise it returns a Proxy that marshals
         * each call.
         */
        public static RootPADeveloperIfc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
            if ((iin != null) && ((iin instanceof RootPADeveloperIfc))) {
                return (RootPADeveloperIfc) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            CommandResult _result2;
            switch (code) {
                case TRANSACTION_installTrustletOrKey:
                    data.enforceInterface("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
                    // Arguments are read in Proxy's write order: commandId, uuid, trustletBin,
                    // queryStr, queryStrLength, response. createByteArray yields null for an array
                    // that was written as null.
                    CommandResult _result = installTrustletOrKey(data.readInt(), data.createByteArray(), data.createByteArray(), data.createByteArray(), data.readInt(), data.createByteArray());

                    reply.writeNoException();
                    // After the exception header the reply holds an int flag: 1 followed by the
                    // parcelled result, or 0 alone for a null result. Proxy reads this flag to
                    // decide whether to call CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_installTrustlet:
                    data.enforceInterface("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
                    _result2 = installTrustlet(data.readInt(), data.createByteArray(), data.createByteArray(), data.readInt(), data.createByteArray(), data.readInt(), data.readInt(), data.readInt());

                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Answers a descriptor query by writing the interface name string.
                case 1598968902:
                    reply.writeString("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
                    return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy
                implements RootPADeveloperIfc {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public CommandResult installTrustletOrKey(int commandId, byte[] uuid, byte[] trustletBin, byte[] queryStr, int queryStrLength, byte[] response)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CommandResult _result;
                try {
                    _data.writeInterfaceToken("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
                    _data.writeInt(commandId);

                    _data.writeByteArray(uuid);

                    _data.writeByteArray(trustletBin);

                    _data.writeByteArray(queryStr);

                    _data.writeInt(queryStrLength);
                    _data.writeByteArray(response);

                    // Flag 0 makes the call wait for the reply. readException then rethrows any
                    // exception the service recorded, before the result flag is read.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = CommandResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Both parcels are recycled whether the call returns or throws, and only after
                    // the result has been read out of the reply.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public CommandResult installTrustlet(int commandId, byte[] uuid, byte[] trustletBin, int trustletBinLength, byte[] trustletHeader, int appId, int flags, int trustletType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CommandResult _result;
                try {
                    _data.writeInterfaceToken("com.gd.mobicore.pa.ifc.RootPADeveloperIfc");
                    _data.writeInt(commandId);
                    _data.writeByteArray(uuid);
                    _data.writeByteArray(trustletBin);

                    // The length travels as a separate int after trustletBin, which matches the
                    // read order in onTransact.
                    _data.writeInt(trustletBinLength);
                    _data.writeByteArray(trustletHeader);

                    _data.writeInt(appId);
                    _data.writeInt(flags);
                    _data.writeInt(trustletType);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = CommandResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
