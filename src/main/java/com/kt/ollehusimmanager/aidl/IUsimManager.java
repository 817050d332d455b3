/*
 * Moves USIM calls over Binder: UsimManagerProxy writes the interface token, the in-arguments and,
 * for each out array, only its length; Stub.onTransact allocates empty arrays of those lengths,
 * runs the implementation and writes the filled arrays after the return value, which the proxy
 * copies back into the caller's arrays. Every call except ufinInfo and ufinGetHandle passes a
 * handle first. For each transaction code the Stub and the proxy must read and write the same
 * fields in the same order.
 */
package com.kt.ollehusimmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.kt.ollehusimmanager.wallet.data.UFinInfo;

/**
 * Binder interface of the USIM manager that onConnected hands over. Transaction codes follow the
 * declaration order from FIRST_CALL_TRANSACTION. Each call answers 0 on success or the service's
 * error code. "out" arrays travel as their length only and come back filled, so the caller's
 * buffer sizes must match; the channel of ufinSelect goes both ways.
 */
public interface IUsimManager extends IInterface {
    /**
     * The token each proxy call writes first and onTransact checks with enforceInterface; it is
     * also the key asInterface looks up with queryLocalInterface.
     */
    String DESCRIPTOR = "com.kt.ollehusimmanager.aidl.IUsimManager";

    /** Opens a logical channel: channel[0] gets its number, channelLen[0] the length 1. */
    long ufinOpen(byte[] handle, byte[] channel, int[] channelLen) throws RemoteException;

    /**
     * The channel number travels as a single byte.
     */
    int ufinClose(byte[] handle, byte channel) throws RemoteException;

    /** Selects aid (authorised by aidKey) on channel[0]; response gets the FCI and the status word. */
    int ufinSelect(byte[] handle, byte[] aid, String aidKey, byte[] response, int[] responseLen, byte[] channel) throws RemoteException;

    /**
     * CSN, CIN, ICCID and phone number share one request layout, so the proxy routes all four
     * through read.
     */
    int ufinCSN(byte[] handle, byte[] response, int[] responseLen) throws RemoteException;

    int ufinCIN(byte[] handle, byte[] response, int[] responseLen) throws RemoteException;

    int ufinICCID(byte[] handle, byte[] response, int[] responseLen) throws RemoteException;

    int ufinPhoneNumber(byte[] handle, byte[] response, int[] responseLen) throws RemoteException;

    /** Sends the first apduLen bytes of apdu as they are (the channel is already in CLA). */
    int ufinTransmit(byte[] handle, byte[] apdu, int apduLen, byte[] response, int[] responseLen) throws RemoteException;

    /**
     * The only call without a handle; info comes back behind a presence marker, infoLen as an out
     * array.
     */
    int ufinInfo(UFinInfo info, int[] infoLen) throws RemoteException;

    /** Issues the caller's session handle. */
    int ufinGetHandle(byte[] handle, int[] handleLen) throws RemoteException;

    abstract class Stub extends Binder implements IUsimManager {
        /**
         * The ten codes form one contiguous range, which the bounds check in onTransact relies on.
         */
        static final int TRANSACTION_ufinOpen = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ufinClose = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_ufinSelect = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_ufinCSN = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_ufinCIN = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_ufinICCID = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_ufinPhoneNumber = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_ufinTransmit = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_ufinInfo = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_ufinGetHandle = FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; an object living in this process is returned directly, any
         * other binder is wrapped in a proxy.
         */
        public static IUsimManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return iInterface instanceof IUsimManager ? (IUsimManager) iInterface : new UsimManagerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** An "out" array arrives as its length; -1 stands for null. */
        static byte[] outBytes(Parcel data) {
            // For example, a caller passing a 256-byte response buffer sends 256, and the
            // implementation gets a new zeroed byte[256] to fill.
            int len = data.readInt();
            return len < 0 ? null : new byte[len];
        }

        static int[] outInts(Parcel data) {
            int len = data.readInt();
            return len < 0 ? null : new int[len];
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A descriptor query is answered before the token check, since it carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the ten calls go to Binder's own handling.
            if (code < TRANSACTION_ufinOpen || code > TRANSACTION_ufinGetHandle) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's token names another interface.
            data.enforceInterface(DESCRIPTOR);
            byte[] handle;
            byte[] out;
            int[] outLen;
            switch (code) {
                case TRANSACTION_ufinOpen:
                    handle = data.createByteArray();
                    out = outBytes(data);
                    outLen = outInts(data);
                    long opened = ufinOpen(handle, out, outLen);
                    reply.writeNoException();
                    // ufinOpen is the only call with a long result, so both sides use writeLong
                    // and readLong for it.
                    reply.writeLong(opened);
                    reply.writeByteArray(out);
                    reply.writeIntArray(outLen);
                    return true;
                case TRANSACTION_ufinClose:
                    handle = data.createByteArray();
                    // The handle is read before the channel byte, matching the order ufinClose
                    // writes them.
                    int closed = ufinClose(handle, data.readByte());
                    reply.writeNoException();
                    reply.writeInt(closed);
                    return true;
                case TRANSACTION_ufinSelect:
                    handle = data.createByteArray();
                    byte[] aid = data.createByteArray();
                    String aidKey = data.readString();
                    out = outBytes(data);
                    outLen = outInts(data);
                    // The channel arrives as a whole array, not as a length, because the select
                    // reads channel[0] as input; it goes back after the response and its length.
                    byte[] channel = data.createByteArray();
                    int selected = ufinSelect(handle, aid, aidKey, out, outLen, channel);
                    reply.writeNoException();
                    reply.writeInt(selected);
                    reply.writeByteArray(out);
                    reply.writeIntArray(outLen);
                    reply.writeByteArray(channel);
                    return true;
                case TRANSACTION_ufinTransmit:
                    handle = data.createByteArray();
                    byte[] apdu = data.createByteArray();
                    // The length travels apart from the array, so the implementation is given both
                    // as the caller wrote them.
                    int apduLen = data.readInt();
                    out = outBytes(data);
                    outLen = outInts(data);
                    int sent = ufinTransmit(handle, apdu, apduLen, out, outLen);
                    reply.writeNoException();
                    reply.writeInt(sent);
                    reply.writeByteArray(out);
                    reply.writeIntArray(outLen);
                    return true;
                case TRANSACTION_ufinInfo:
                    // The implementation fills a new UFinInfo; the marker 1 is written because
                    // info is never null here, and the proxy reads the object only when the marker
                    // is nonzero.
                    UFinInfo info = new UFinInfo();
                    outLen = outInts(data);
                    int infoRet = ufinInfo(info, outLen);
                    reply.writeNoException();
                    reply.writeInt(infoRet);
                    reply.writeInt(1);
                    info.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeIntArray(outLen);
                    return true;
                case TRANSACTION_ufinGetHandle:
                    out = outBytes(data);
                    outLen = outInts(data);
                    int got = ufinGetHandle(out, outLen);
                    reply.writeNoException();
                    reply.writeInt(got);
                    reply.writeByteArray(out);
                    reply.writeIntArray(outLen);
                    return true;
                // Only the four identity codes reach here after the range check and the cases
                // above, so any code that is not CSN, CIN or ICCID is the phone number.
                default:
                    // CSN, CIN, ICCID and phone number share one layout: handle in, response and length out.
                    handle = data.createByteArray();
                    out = outBytes(data);
                    outLen = outInts(data);
                    int read = code == TRANSACTION_ufinCSN ? ufinCSN(handle, out, outLen)
                            : code == TRANSACTION_ufinCIN ? ufinCIN(handle, out, outLen)
                            : code == TRANSACTION_ufinICCID ? ufinICCID(handle, out, outLen)
                            : ufinPhoneNumber(handle, out, outLen);
                    reply.writeNoException();
                    reply.writeInt(read);
                    reply.writeByteArray(out);
                    reply.writeIntArray(outLen);
                    return true;
            }
        }

        public static class UsimManagerProxy implements IUsimManager {
            public IBinder binder;

            public UsimManagerProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * -1 stands for a null array, which outBytes and outInts turn back into null on the
             * service side.
             */
            static void writeOut(Parcel data, byte[] out, int[] outLen) {
                data.writeInt(out == null ? -1 : out.length);
                data.writeInt(outLen == null ? -1 : outLen.length);
            }

            /**
             * Parcel copies into the given arrays and throws a RuntimeException when the length
             * the service wrote differs from the array's length.
             */
            static void readOut(Parcel reply, byte[] out, int[] outLen) {
                reply.readByteArray(out);
                reply.readIntArray(outLen);
            }

            @Override
            public long ufinOpen(byte[] handle, byte[] channel, int[] channelLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(handle);
                    writeOut(data, channel, channelLen);
                    binder.transact(TRANSACTION_ufinOpen, data, reply, 0);
                    reply.readException();
                    // The return value is read before the out arrays because the Stub writes it
                    // first.
                    long result = reply.readLong();
                    readOut(reply, channel, channelLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ufinClose(byte[] handle, byte channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(handle);
                    data.writeByte(channel);
                    binder.transact(TRANSACTION_ufinClose, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ufinSelect(byte[] handle, byte[] aid, String aidKey, byte[] response, int[] responseLen, byte[] channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(handle);
                    data.writeByteArray(aid);
                    data.writeString(aidKey);
                    writeOut(data, response, responseLen);
                    // Written whole so the service sees the channel number in channel[0].
                    data.writeByteArray(channel);
                    binder.transact(TRANSACTION_ufinSelect, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    readOut(reply, response, responseLen);
                    // The channel comes back last and is copied into the caller's array under the
                    // same length rule.
                    reply.readByteArray(channel);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /** CSN, CIN, ICCID and phone number: handle in, response and its length out. */
            int read(int code, byte[] handle, byte[] response, int[] responseLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(handle);
                    writeOut(data, response, responseLen);
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    readOut(reply, response, responseLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ufinCSN(byte[] handle, byte[] response, int[] responseLen) throws RemoteException {
                return read(TRANSACTION_ufinCSN, handle, response, responseLen);
            }

            @Override
            public int ufinCIN(byte[] handle, byte[] response, int[] responseLen) throws RemoteException {
                return read(TRANSACTION_ufinCIN, handle, response, responseLen);
            }

            @Override
            public int ufinICCID(byte[] handle, byte[] response, int[] responseLen) throws RemoteException {
                return read(TRANSACTION_ufinICCID, handle, response, responseLen);
            }

            @Override
            public int ufinPhoneNumber(byte[] handle, byte[] response, int[] responseLen) throws RemoteException {
                return read(TRANSACTION_ufinPhoneNumber, handle, response, responseLen);
            }

            @Override
            public int ufinTransmit(byte[] handle, byte[] apdu, int apduLen, byte[] response, int[] responseLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(handle);
                    data.writeByteArray(apdu);
                    // apduLen follows the apdu array, the order the Stub reads them in.
                    data.writeInt(apduLen);
                    writeOut(data, response, responseLen);
                    binder.transact(TRANSACTION_ufinTransmit, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    readOut(reply, response, responseLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ufinInfo(UFinInfo info, int[] infoLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the length of infoLen is sent; no info goes out, since the Stub builds
                    // its own UFinInfo.
                    data.writeInt(infoLen == null ? -1 : infoLen.length);
                    binder.transact(TRANSACTION_ufinInfo, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // A zero marker leaves the caller's info untouched.
                    if (reply.readInt() != 0) {
                        info.readFromParcel(reply);
                    }
                    reply.readIntArray(infoLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int ufinGetHandle(byte[] handle, int[] handleLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // handle goes out as its length only, so the caller's array has to be as long
                    // as the handle the service writes, or readOut throws.
                    writeOut(data, handle, handleLen);
                    binder.transact(TRANSACTION_ufinGetHandle, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    readOut(reply, handle, handleLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
