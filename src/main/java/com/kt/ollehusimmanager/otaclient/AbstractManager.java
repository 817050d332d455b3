/*
 * Connects a client app to a USIM-manager service in another package and relays requests and
 * results between them. UFIN_Initialize stores the caller's context, key and listener, starts the
 * service if it is not running, then binds. Once bound, serviceConnection registers
 * verifyConnection with the IVerify binder, and the service calls back with the IUsimManager
 * binder and a Messenger. sendMessage tags each request with a fresh id in arg2, stores the
 * callback under that id, and sets replyTo so ResultHandler can route the reply back.
 * UFIN_Finalize clears both handles, unregisters, then unbinds.
 */
package com.kt.ollehusimmanager.otaclient;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.kt.ollehusimmanager.aidl.IUsimManager;
import com.kt.ollehusimmanager.aidl.IVerify;
import com.kt.ollehusimmanager.aidl.IVerifyConnection;
import com.kt.ollehusimmanager.rcvdata.OTAResultData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractManager {
    public Context context;
    public IUsimManager usimManager;
    /**
     * Keyed by the arg2 request id: sendMessage adds entries and ResultHandler looks them up,
     * possibly on different threads, hence the synchronized wrapper.
     */
    public Map<Integer, UsimLib.KtUFinLibCallback> callbackMap = Collections.synchronizedMap(new HashMap<Integer, UsimLib.KtUFinLibCallback>());
    public Messenger serviceMessenger;
    /**
     * Changed only through generateMsgId, which sendMessage calls while holding the instance lock,
     * so the first id issued is 1.
     */
    public int messageIdCounter;
    public UFinConnection ufinConnection;
    public IVerify verify;
    public String ufinKey;
    public boolean serverType;
    public boolean isBind;

    /**
     * Binding yields only the IVerify binder; the usable usimManager and serviceMessenger arrive
     * later through verifyConnection.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                verify = IVerify.Stub.asInterface(service);
                String packageName = context.getPackageName();
                if(packageName.length() >32){
                    packageName = packageName.substring(packageName.length() - 32, packageName.length());
                }
                // Registers with the full package name plus the key and server flag given to
                // UFIN_Initialize; the service answers through verifyConnection.
                verify.registerCallback(context.getPackageName(), ufinKey, serverType, verifyConnection);
            } catch (RemoteException e) {
                Log.e("UFinIFCard", "", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both handles makes UsimLib's direct calls and sendMessage report 7007
            // instead of calling a dead binder.
            usimManager = null;
            serviceMessenger = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            usimManager = null;
            serviceMessenger = null;
        }
    };
    /**
     * Passed to the service at registration; onConnected is the point from which requests can be
     * sent.
     */
    public IVerifyConnection verifyConnection = new IVerifyConnection.Stub() {
        @Override
        public void onConnected(IBinder usimBinder, IBinder messengerBinder) {
            usimManager = IUsimManager.Stub.asInterface(usimBinder);
            serviceMessenger = new Messenger(messengerBinder);
            AbstractManager.this.ufinConnection.onServiceConnected();
        }

        @Override
        public void onDisconnected(String errorCode) {
            usimManager = null;
            serviceMessenger = null;
            AbstractManager.this.ufinConnection.onServiceConnectFail(errorCode);
        }

        @Override
        public void onUpgrade(IBinder usimBinder, IBinder messengerBinder, String errorCode) {
            // Keeps the new binders usable but still reports the error code through
            // onServiceConnectFail.
            usimManager = IUsimManager.Stub.asInterface(usimBinder);
            serviceMessenger = new Messenger(messengerBinder);
            AbstractManager.this.ufinConnection.onServiceConnectFail(errorCode);
        }
    };
    public ResultHandler resultHandler = new ResultHandler();
    public Messenger resultMessenger = new Messenger(resultHandler);

    /**
     * The no-argument Handler constructor ties this handler to the looper of the thread that
     * created the manager, so callbacks run there; arg2 carries the request id.
     */
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            UsimLib.KtUFinLibCallback callback = AbstractManager.this.callbackMap.get(Integer.valueOf(msg.arg2));
            if (callback == null) {
                Log.e("UFinIFCard", "Callback object not found. msgId=" + msg.arg2);
                return;
            }
            // Uses this class's loader so the bundle can unparcel OTAResultData.
            Bundle bundle = (Bundle) msg.obj;
            if (bundle != null) {
                bundle.setClassLoader(ResultHandler.class.getClassLoader());
            }

            // arg1 carries the service's result type
            switch (msg.arg1) {
                case 1000:
                    callback.onSuccess();
                    return;
                case 2000:
                    callback.onConnected();
                    return;
                case 3000:
                    // Types 3000 and 4000 expect a non-null bundle holding a "key" string, and
                    // 5000 a "data" parcelable.
                    callback.onMsg(bundle.getString("key"));
                    return;
                case 4000:
                    callback.onError(bundle.getString("key"));
                    return;
                case 5000:
                    callback.onResultData((OTAResultData) bundle.getParcelable("data"));
                    return;
            }
            // Any result type not handled above reaches the caller as error 7005.
            callback.onError(String.valueOf(7005));
        }
    }

    /**
     * Reports whether any service from the target package is running; any exception yields false,
     * which makes UFIN_Initialize start the service.
     */
    public final boolean isServiceRunning() {
        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService( Context.ACTIVITY_SERVICE );

            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

            if (services != null && services.size() > 0)
            {
                for (ActivityManager.RunningServiceInfo service : services)
                {
                    if ("com.kt.ollehusimmanager".equals(service.service.getPackageName()))
                    {
                        return true;
                    }
                }
            }

        } catch (Exception e){}
        return false ;


    }

    public final void startService(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.kt.ollehusimmanager", "com.kt.ollehusimmanager.KTClientService");

        // Stays 0 when the package lookup fails, which selects plain startService.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.kt.ollehusimmanager", 0 /* basic information */);
            versionCode = packageInfo != null ? packageInfo.versionCode : 0;
        } catch (Exception e) {
            Log.e("UFinIFCard", "", e);
        }
        // Service versionCode 20 and below is always started with startService
        if (versionCode <= 20) {
            context.startService(serviceIntent);
        } else {
            // From Android O, newer service versions are started as foreground services, since the
            // platform restricts background service starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    public int generateMsgId() {
        this.messageIdCounter++;
        return this.messageIdCounter;
    }

    /**
     * Synchronized so the id increment and the map insertion happen together. Example: the third
     * request gets arg2 = 3, its callback is stored under 3, and a reply carrying arg2 = 3 is
     * routed to it by ResultHandler.
     */
    public synchronized void sendMessage(int id, Bundle requestBundle, UsimLib.KtUFinLibCallback callback) {
        try {
            if (serviceMessenger == null) {
                callback.onError(String.valueOf(7007L));
            } else {
                Message message = Message.obtain(null, id, requestBundle);
                message.replyTo = this.resultMessenger;
                message.arg2 = generateMsgId();
                this.callbackMap.put(message.arg2, callback);
                this.serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            Log.e("UFinIFCard", "", e);
            // A failed send is reported as 7005 through the same callback.
            callback.onError(String.valueOf(7005));
        }
    }

    public void UFIN_Initialize(Context context, String ufinKey, boolean serverType, UFinConnection connectionListener) {
        this.context = context;
        this.ufinKey = ufinKey;
        this.serverType = serverType;
        this.ufinConnection = connectionListener;

        // Starting before binding lets the service run apart from this binding.
        if(!isServiceRunning()){
            startService(context);
        }

        // A repeat call while bound only replaces the stored context, key, flag and listener.
        if(!isBind) {
            Intent intent = new Intent();
            intent.setClassName("com.kt.ollehusimmanager", "com.kt.ollehusimmanager.KTClientService");
            isBind = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (!isBind) {
                // Releases the connection even though the bind failed, then reports 7000 to the
                // listener.
                context.unbindService(this.serviceConnection);
                connectionListener.onServiceConnectFail("7000");
            }
        }
    }

    public void UFIN_Finalize() {
        // Handles are cleared first so no new requests go out during teardown.
        if (verify != null) {
            try {
                usimManager = null;
                serviceMessenger = null;
                verify.unregisterCallback(verifyConnection);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Unbinds only when bound; resetting isBind lets a later UFIN_Initialize bind again.
        if(isBind)
            context.unbindService(this.serviceConnection);
        isBind = false;
    }
}
