package com.cysanix.seio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOConnection;

import java.util.ArrayList;
import java.util.List;

import sim.SecureElement;

/**
 * Stand-in for the SEIO agent app (com.cysanix.seio) that the cysanix library binds: its version,
 * the clients' callbacks, and the link to the secure element. bindToSEIO opens the link when the
 * simulated card has its USIM and tells every registered callback onConnected; unBindToSEIO closes
 * it and tells onDisconnected(-40).
 */
public class SEIOAgentService extends Service {
    public static String version = "1.0";

    private final List<ISEIOConnection> callbacks = new ArrayList<>();

    private final ISEIOAgentService.Stub binder = new ISEIOAgentService.Stub() {
        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public boolean bindToSEIO() throws RemoteException {
            if (!SecureElement.get().isInstalled(sim.UsimFiles.USIM_AID)) {
                return false;
            }
            for (ISEIOConnection callback : new ArrayList<>(callbacks)) {
                callback.onConnected();
            }
            return true;
        }

        @Override
        public void unBindToSEIO() throws RemoteException {
            for (ISEIOConnection callback : new ArrayList<>(callbacks)) {
                callback.onDisconnected(-40);
            }
        }

        @Override
        public void registerCallback(ISEIOConnection connection) {
            if (connection != null && !callbacks.contains(connection)) {
                callbacks.add(connection);
            }
        }

        @Override
        public void unregisterCallback(ISEIOConnection connection) {
            callbacks.remove(connection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
