/*
 * Carries Root PA calls across Binder: a client gets a Proxy from asInterface, each Proxy method
 * writes the interface token and its in-arguments, sends one transaction code, then reads the
 * result and any out-parameter from the reply. Stub.onTransact decodes the same layout, calls the
 * service implementation with freshly built out-objects and writes them back. Transaction codes
 * are fixed offsets from FIRST_CALL_TRANSACTION in declaration order, so both sides must share the
 * same list. An SPID always travels behind a 1 or 0 presence marker, handled by writeSpid and
 * readSpid.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder interface of the Root PA service, written like RootPADeveloperIfc: Stub is the service
 * side, Proxy the client side. Out-parameters travel back in the reply after the result and are
 * read into the caller's objects.
 */
public abstract interface RootPAServiceIfc extends IInterface {
    public abstract CommandResult getDeviceId(SUID suid) throws RemoteException;

    public abstract CommandResult getVersion(Version version) throws RemoteException;

    public abstract CommandResult acquireLock(int uid) throws RemoteException;

    public abstract CommandResult releaseLock(int uid) throws RemoteException;

    public abstract CommandResult getSPContainerStructure(SPID spid, SPContainerStructure structure) throws RemoteException;

    public abstract CommandResult getSPContainerState(SPID spid, SPContainerStateParcel state) throws RemoteException;

    public abstract CommandResult isRootContainerRegistered(BooleanResult result) throws RemoteException;

    public abstract CommandResult isSPContainerRegistered(SPID spid, BooleanResult result) throws RemoteException;

    public abstract CommandResult doProvisioning(int uid, SPID spid) throws RemoteException;

    /**
     * The responses list is overwritten in the caller's process with the responses the service
     * wrote back.
     */
    public abstract CommandResult executeCmpCommands(int uid, List<CmpCommand> commands, List<CmpResponse> responses)
            throws RemoteException;

    public static abstract class Stub extends Binder implements RootPAServiceIfc {
        static final String DESCRIPTOR = "com.gd.mobicore.pa.ifc.RootPAServiceIfc";
        /**
         * The ten codes form one contiguous range, which the bounds check in onTransact relies on;
         * a new call needs the next offset and a wider check.
         */
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_acquireLock = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_releaseLock = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSPContainerStructure = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSPContainerState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isRootContainerRegistered = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isSPContainerRegistered = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_doProvisioning = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_executeCmpCommands = IBinder.FIRST_CALL_TRANSACTION + 9;

        /**
         * attachInterface registers this object under DESCRIPTOR, which lets asInterface find it
         * through queryLocalInterface in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local object is returned as is with no parceling.
         * Anything else is wrapped in a Proxy.
         */
        public static RootPAServiceIfc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof RootPAServiceIfc))) {
                return (RootPAServiceIfc) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // A descriptor query is answered before the token check, since it carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the ten calls go to Binder's own handling.
            if (code < TRANSACTION_getDeviceId || code > TRANSACTION_executeCmpCommands) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token written by Proxy.request and throws
            // SecurityException when it names another interface.
            data.enforceInterface(DESCRIPTOR);
            // The out-parameter, when the call has one; it is written after the result.
            Parcelable out = null;
            List<CmpResponse> responses = null;
            CommandResult result;
            // Each case reads its in-arguments in the order the matching Proxy method wrote them;
            // calls with an out-parameter hand the implementation a new object and keep it in out.
            switch (code) {
                case TRANSACTION_getDeviceId:
                    SUID suid = new SUID();
                    result = getDeviceId(suid);
                    out = suid;
                    break;
                case TRANSACTION_getVersion:
                    Version version = new Version();
                    result = getVersion(version);
                    out = version;
                    break;
                case TRANSACTION_acquireLock:
                    // The lock calls carry only the uid.
                    result = acquireLock(data.readInt());
                    break;
                case TRANSACTION_releaseLock:
                    result = releaseLock(data.readInt());
                    break;
                case TRANSACTION_getSPContainerStructure:
                    SPContainerStructure structure = new SPContainerStructure();
                    result = getSPContainerStructure(readSpid(data), structure);
                    out = structure;
                    break;
                case TRANSACTION_getSPContainerState:
                    SPContainerStateParcel state = new SPContainerStateParcel();
                    result = getSPContainerState(readSpid(data), state);
                    out = state;
                    break;
                case TRANSACTION_isRootContainerRegistered:
                    BooleanResult root = new BooleanResult();
                    result = isRootContainerRegistered(root);
                    out = root;
                    break;
                case TRANSACTION_isSPContainerRegistered:
                    BooleanResult sp = new BooleanResult();
                    result = isSPContainerRegistered(readSpid(data), sp);
                    out = sp;
                    break;
                case TRANSACTION_doProvisioning:
                    // The uid is read before the SPID because doProvisioning in Proxy writes them
                    // in that order.
                    int uid = data.readInt();
                    result = doProvisioning(uid, readSpid(data));
                    break;
                // Only TRANSACTION_executeCmpCommands reaches here, as the range check and the
                // other cases leave no other code; each command is read by CmpCommand.CREATOR,
                // bytes first and then the flag.
                default:
                    int caller = data.readInt();
                    List<CmpCommand> commands = data.createTypedArrayList(CmpCommand.CREATOR);
                    // The implementation fills this new list, which is written after the result
                    // with writeTypedList.
                    responses = new ArrayList<CmpResponse>();
                    result = executeCmpCommands(caller, commands, responses);
                    break;
            }
            // The reply holds the no-exception marker, then 1 and the result, or 0 for a null
            // result, then the out-parameter. Proxy reads it in that order.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                // A null result is sent as the single marker 0, and Proxy.call then answers null.
                reply.writeInt(0);
            }
            // The out-parameter has no presence marker, so Proxy always reads it for calls that
            // have one; it is never null here because each case built it.
            if (out != null) {
                out.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            if (responses != null) {
                reply.writeTypedList(responses);
            }
            return true;
        }

        /**
         * A 0 marker gives a null SPID; otherwise SPID.CREATOR reads the object that follows.
         */
        static SPID readSpid(Parcel data) {
            return data.readInt() != 0 ? SPID.CREATOR.createFromParcel(data) : null;
        }

        public static class Proxy implements RootPAServiceIfc {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Every request starts with the interface token that onTransact checks with
             * enforceInterface.
             */
            public Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Mirrors readSpid: 1 followed by the SPID, or 0 alone for null.
             */
            public static void writeSpid(Parcel data, SPID spid) {
                if (spid != null) {
                    data.writeInt(1);
                    spid.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Sends the call, rethrows the service's exception and reads the result; the reply
             * is left positioned at the out-parameter. Both parcels are recycled by the caller.
             */
            public CommandResult call(int code, Parcel data, Parcel reply) throws RemoteException {
                // Flags 0 make this a two-way call that waits for the reply; readException
                // rethrows an exception the service wrote in place of the no-exception marker.
                this.mRemote.transact(code, data, reply, 0);
                reply.readException();
                // After this read the reply stands at the out-parameter, which the caller reads
                // next.
                return reply.readInt() != 0 ? CommandResult.CREATOR.createFromParcel(reply) : null;
            }

            public CommandResult getDeviceId(SUID suid) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    CommandResult result = call(TRANSACTION_getDeviceId, data, reply);
                    // The SUID is read even when the result was null, since the service always
                    // writes the out-parameter; suid must be non-null.
                    suid.readFromParcel(reply);
                    return result;
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult getVersion(Version version) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    CommandResult result = call(TRANSACTION_getVersion, data, reply);
                    version.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult acquireLock(int uid) throws RemoteException {
                return lockCall(TRANSACTION_acquireLock, uid);
            }

            public CommandResult releaseLock(int uid) throws RemoteException {
                return lockCall(TRANSACTION_releaseLock, uid);
            }

            /**
             * Shared by acquireLock and releaseLock, whose requests differ only in the transaction
             * code.
             */
            public CommandResult lockCall(int code, int uid) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(uid);
                    return call(code, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult getSPContainerStructure(SPID spid, SPContainerStructure structure) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    writeSpid(data, spid);
                    CommandResult result = call(TRANSACTION_getSPContainerStructure, data, reply);
                    // SPContainerStructure.readFromParcel resolves the state name with valueOf and
                    // replaces the container list.
                    structure.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult getSPContainerState(SPID spid, SPContainerStateParcel state) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    writeSpid(data, spid);
                    CommandResult result = call(TRANSACTION_getSPContainerState, data, reply);
                    // A null state string in the reply leaves the caller's state as it was.
                    state.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult isRootContainerRegistered(BooleanResult booleanResult) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    CommandResult result = call(TRANSACTION_isRootContainerRegistered, data, reply);
                    // The caller's BooleanResult is overwritten from the reply's int.
                    booleanResult.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult isSPContainerRegistered(SPID spid, BooleanResult booleanResult) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    writeSpid(data, spid);
                    CommandResult result = call(TRANSACTION_isSPContainerRegistered, data, reply);
                    booleanResult.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult doProvisioning(int uid, SPID spid) throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    // uid then SPID, the order onTransact reads them in.
                    data.writeInt(uid);
                    writeSpid(data, spid);
                    return call(TRANSACTION_doProvisioning, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CommandResult executeCmpCommands(int uid, List<CmpCommand> commands, List<CmpResponse> responses)
                    throws RemoteException {
                Parcel data = request();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(uid);
                    // Each command is written by CmpCommand.writeToParcel: message bytes, then the
                    // ignoreError flag.
                    data.writeTypedList(commands);
                    CommandResult result = call(TRANSACTION_executeCmpCommands, data, reply);
                    // The responses follow the result directly, since this call has no other
                    // out-parameter.
                    reply.readTypedList(responses, CmpResponse.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
