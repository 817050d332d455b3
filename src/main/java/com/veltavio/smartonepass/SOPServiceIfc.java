/*
 * Binder interface with one call, executeCommand, which takes a command number, optional A2AData
 * and a callback binder. asInterface gives callers either the local Stub object in the same
 * process or a Proxy. The Proxy writes the arguments into a Parcel and sends transaction 1, and
 * the Stub's onTransact reads them back in the same order and runs executeCommand. Proxy and Stub
 * must keep identical field order and the same descriptor string.
 */
package com.veltavio.smartonepass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.veltavio.smartonepass.a2a.ISOPCommandCallBack;
import com.veltavio.smartonepass.a2a.data.A2AData;

public interface SOPServiceIfc extends IInterface {
    public static abstract class Stub extends Binder implements SOPServiceIfc
    {
        public static class Proxy
        implements SOPServiceIfc
        {
            public IBinder binder;

            @Override
            public IBinder asBinder()
            {
                return binder;
            }

            @Override
            public void executeCommand(int i, A2AData data, ISOPCommandCallBack isopcommandcallback)
            throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.veltavio.smartonepass.SOPServiceIfc");
                    parcel.writeInt(i);
                    // A 1 or 0 flag goes before the data so the receiver knows whether an A2AData
                    // follows; onTransact reads the same flag.
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(isopcommandcallback != null ? isopcommandcallback.asBinder() : null);
                    // Flags 0 makes the call synchronous, so the reply parcel is filled before
                    // readException rethrows any exception the remote side reported.
                    binder.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public Proxy(IBinder ibinder)
            {
                super();
                binder = ibinder;
            }
        }


        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it and skip creating a Proxy.
            attachInterface(this, "com.veltavio.smartonepass.SOPServiceIfc");
        }

        public static SOPServiceIfc asInterface(IBinder ibinder)
        {
            Object obj;
            if(ibinder == null) {
                obj = null;
            } else {
                IInterface iinterface = ibinder.queryLocalInterface("com.veltavio.smartonepass.SOPServiceIfc");
                if(iinterface != null && (iinterface instanceof SOPServiceIfc))
                    obj = (SOPServiceIfc)iinterface;
                else
                    obj = new Proxy(ibinder);
            }
            return ((SOPServiceIfc) (obj));
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
        {
            if (i != 1) {
                // 1598968902 is the interface descriptor request
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel1, j);
                }
                parcel1.writeString("com.veltavio.smartonepass.SOPServiceIfc");
                return true;
            }
            parcel.enforceInterface("com.veltavio.smartonepass.SOPServiceIfc");
            int command = parcel.readInt();
            // Reads follow the Proxy's write order: command int, presence flag, optional A2AData,
            // then the callback binder, which may be null.
            A2AData data = parcel.readInt() != 0 ? A2AData.CREATOR.createFromParcel(parcel) : null;
            executeCommand(command, data, ISOPCommandCallBack.Stub.asInterface(parcel.readStrongBinder()));
            parcel1.writeNoException();
            return true;
        }
    }


    public abstract void executeCommand(int i, A2AData data, ISOPCommandCallBack isopcommandcallback)
    throws RemoteException;
}
