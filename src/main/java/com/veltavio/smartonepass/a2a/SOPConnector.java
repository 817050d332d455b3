/*
 * Binds to the service found for the "com.veltavio.smartonepass.SOPService" action and runs one
 * queued command on it, with results reported through an ISOPCommandCallBack. executeCommand
 * stores the callback, the code and a closure as the pending command. On the first call it binds;
 * while still bound it reuses a connected binder by calling onServiceConnected directly.
 * onServiceConnected runs the pending command and reports "9001" on a RemoteException; a bind that
 * throws reports "9015". The bound flag is read and written under this object's lock.
 */
package com.veltavio.smartonepass.a2a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.veltavio.smartonepass.SOPServiceIfc;
import com.veltavio.smartonepass.a2a.data.A2AData;
import com.veltavio.android.util.AndroidUtils;

/**
 * SOP service bind를 위한 class
 */
public class SOPConnector implements ServiceConnection {

    public final Context context;

    public SOPServiceIfc service;
    public final String logTag;
    /**
     * Only the latest command is kept, so a second executeCommand before the connection arrives
     * replaces the first.
     */
    public ISOPCommand pendingCommand;
    public ISOPCommandCallBack callBack;
    public int commandCode;
    public boolean bound;

    public SOPConnector(String tag, Context context) {
        this.service = null;
        this.pendingCommand = null;
        this.callBack = null;
        this.commandCode = -1;
        this.logTag = tag == null ? SOPConnector.class.getSimpleName() : tag;
        // bindSOPService binds through the application context, and unBindService unbinds through
        // this same one.
        this.context = context.getApplicationContext();
        this.bound = false;
    }

    // command code와 payloadData를 넣어주고, 결과는 callback 통해서 받는다.
    public void executeCommand(final int command, final A2AData data, final ISOPCommandCallBack callback) {
        // Without a callback no result could be reported, so nothing is queued or bound.
        if (callback == null) {
            Log.e(logTag, "executeCommand : callback is null.");
            return;
        }

        this.callBack = callback;
        this.commandCode = command;
        this.pendingCommand = new ISOPCommand() {
            @Override
            public void command() throws RemoteException {
                service.executeCommand(command, data, callback);
            }
        };
        final boolean alreadyBound;
        // Reading and setting bound in one synchronized step lets only the first of concurrent
        // callers go on to bind.
        synchronized (this) {
            alreadyBound = bound;
            bound = true;
        }
        if (alreadyBound) {
            // 이미 service bind가 되어 있으면 bind 없이 보낸다: 접속되어 있으면 바로, 아니면 접속시에.
            // 호출은 lock 밖에서 한다: callback에서 unBindService를 불러도 막히지 않는다.
            if (service != null) {
                onServiceConnected(null, service.asBinder());
            }
            return;
        }

        bindSOPService();
    }

    // 서비스 접속시 불리는 콜백...
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // A null binder is ignored and the pending command stays queued.
        if (service == null) {
            // Binding fail
            return;
        }

        this.service = SOPServiceIfc.Stub.asInterface(service);
        if (this.service != null) {
            try {
                Log.d(logTag, "Service request is success.");
                // Start service call
                pendingCommand.command();
            } catch (RemoteException e) {
                Log.d(logTag, "Service request is failed.");
                try {
                    callBack.onCommandResult(commandCode, new A2AData("9001", "Service request is failed", null));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            Log.d(logTag, "Service Interface is not exist.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(logTag, "SOPServiceConnection:onServiceDisconnected");
    }

    public void unBindService() {
        this.context.unbindService(this);
        // Clearing service and then bound makes the next executeCommand bind afresh instead of
        // reusing the old binder.
        this.service = null;
        synchronized (this) {
            bound = false;
        }
    }

    /*
     * SOP service bind 관련 부분...
     */
    public final void bindSOPService() {
        try {
            final Intent implicitIntent = new Intent("com.veltavio.smartonepass.SOPService");
            final Intent explicitIntent = AndroidUtils.createExplicitFromImplicitIntent(context, implicitIntent);
            context.getApplicationContext().bindService(explicitIntent, this, Context.BIND_AUTO_CREATE);
        } catch (NullPointerException e) {
            synchronized (this) {
                bound = false;
            }
            try {
                callBack.onCommandResult(commandCode, new A2AData("9015", "Smartpass not Installed", null));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }
}
