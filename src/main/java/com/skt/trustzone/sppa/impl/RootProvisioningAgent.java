/*
 * Drives service-provider container provisioning through a root provisioning service and reports
 * progress to a listener via three broadcast receivers. DoProvisioning starts one request at a
 * time, optionally after factory reset detection, and parks another in pendingSpid.
 * progressReceiver relays progress and records which spid reached container creation,
 * finishReceiver decides success, and errorReceiver reports failures. OnFinish and errorReceiver
 * restart the parked request, so currentSpid, finishedSpid and pendingSpid are shared between the
 * request path and the receivers. The receivers must be registered by Initialize for any of this
 * to arrive.
 */
package com.skt.trustzone.sppa.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.veltavio.android.util.SPPALog;
import com.skt.trustzone.sppa.RootProvisioningAgentService;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.listener.RootProvisioningAgentListener;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;

public class RootProvisioningAgent extends RootProvisioningDevice implements RootProvisioningAgentService {

    public Boolean initialized = false;
    /**
     * Spid of the running request: -1 when idle, 0 for root provisioning.
     */
    public long currentSpid = -1;
    /**
     * Copied from currentSpid when progress state 500 arrives, then compared with currentSpid on
     * finish to decide success.
     */
    public long finishedSpid = -1;
    /**
     * Holds at most one queued spid, with -1 meaning none; a newer request overwrites an older
     * one.
     */
    public int pendingSpid = -1;
    public RootProvisioningAgentListener m_RootPAListener = null;
    /**
     * Last container index given to DoProvisioning, reused when a pending spid is started later.
     */
    public int containerIndex = 0;

    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing State extra reads as 0 and matches no case. Any state other than 100, 200,
            // 300, 400 and 500 is ignored.
            int state = intent.getIntExtra("com.gd.mobicore.pa.ifc.State", 0);
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("RootProvisioningAgent", "BroadcastReceiver " + String.valueOf(state));
            }

            switch(state){
                case 100:
                    if(TrustZoneConstants.Debug()) {
                        SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioningIntents.CONNECTING_SERVICE_ENABLER");
                    }
                    if(m_RootPAListener!=null) {
                        m_RootPAListener.OnConnectingSE();
                    }
                    break;
                case 200:
                    if(TrustZoneConstants.Debug()) {
                        SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioningIntents.AUTHENTICATING_SOC");
                    }
                    if(m_RootPAListener!=null) {
                        m_RootPAListener.OnAuthenticatingSOC();
                    }
                    break;
                case 300:
                    if(TrustZoneConstants.Debug()) {
                        SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioningIntents.CREATING_ROOT_CONTAINER");
                    }
                    if(m_RootPAListener!=null) {
                        m_RootPAListener.OnCreateRootContainer();
                    }
                    break;
                case 400:
                    if(TrustZoneConstants.Debug()) {
                        SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioningIntents.AUTHENTICATING_ROOT");
                    }
                    if(m_RootPAListener!=null) {
                        m_RootPAListener.OnAuthenticatingRoot();
                    }
                    break;
                case 500:
                    if(TrustZoneConstants.Debug()) {
                        SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioningIntents.CREATING_SP_CONTAINER");
                    }
                    if(m_RootPAListener!=null) {
                        m_RootPAListener.OnCreateServiceProviderContainer(currentSpid);
                    }
                    // Recording the spid here is what lets finishReceiver report success later,
                    // and it happens whether or not a listener is set.
                    finishedSpid = currentSpid;
                    break;
            }
        }
    };

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("com.gd.mobicore.pa.ifc.State", 0);
            if(TrustZoneConstants.Debug()) {
                SPPALog.i("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioning.FINISH " + String.valueOf(state));
            }
            // Root provisioning (spid 0) always counts as success; otherwise state 500 must have
            // arrived for this spid. For example, currentSpid 7 with finishedSpid 7 gives true,
            // while finishedSpid -1 gives false.
            boolean ok = currentSpid==0 || finishedSpid==currentSpid;
            // Cleared before OnFinish because OnFinish may call DoProvisioning for the pending
            // spid, which only starts when currentSpid is -1.
            currentSpid = -1;
            OnFinish(ok);
        }
    };

    public BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int error = intent.getIntExtra("com.gd.mobicore.pa.ifc.Error", 0);
            if(TrustZoneConstants.Debug()) {
                SPPALog.e("RootProvisioningAgent", "BroadcastReceiver:RootPAProvisioning.ERROR(" + String.valueOf(error) + ")");
            }
            if(m_RootPAListener!=null) {
                m_RootPAListener.OnError(error, "BroadcastReceiver:RootPAProvisioning.ERROR");
            }
            // Unlike OnFinish, the pending spid is restarted without checking whether its
            // container is already registered, and the listener's OnFinish is not called.
            currentSpid = -1;
            if(pendingSpid!=-1) {
                int spid = pendingSpid;
                pendingSpid = -1;
                DoProvisioning(containerIndex, spid);
            }
        }
    };

    public RootProvisioningAgent(Context context) {
        this(context, TrustZoneConstants.SE_URL(), TrustZoneConstants.CHECKDEVICE_URL());
    }

    public RootProvisioningAgent(Context context, String prefixSEURL, String checkDeviceURL) {
        super(context, prefixSEURL, checkDeviceURL);
        // If registering the receivers fails, Finalize unregisters them and disconnects. The
        // constructor still completes.
        if(!Initialize()) {
            Finalize();
        }
    }

    /**
     * Returns true when the request was started or factory reset detection was scheduled. Returns
     * false when IsConnected is below 1, when doSPProvisioning returns false, or when another
     * request is running, in which case spid is kept as pending.
     */
    public final boolean DoProvisioning(final int containerIndex, final int spid) {
        // Root PA Service must be connected before provisioning
        if(IsConnected()<1) {
            SPPALog.e("RootProvisioningAgent", "DoProvisioning(), Root PA is not connected.");
            return false;
        }
        if(TrustZoneConstants.Debug()) {
            SPPALog.d("RootProvisioningAgent", "DoProvisioning(), SPID : " + spid);
        }

        // Stored before the busy check, so a request that ends up pending still replaces the index
        // used for later restarts.
        this.containerIndex = containerIndex;
        // Only one registration runs at a time; a later request is kept as pending
        if(currentSpid==-1) {
            currentSpid = spid;
            // With CONNECT_LEVEL 1, FactoryReset runs on the thread pool first. onPostExecute, on
            // the main thread, then either starts doSPProvisioning or clears currentSpid and
            // reports failure.
            if(TrustZoneConstants.CONNECT_LEVEL == 1) {
                AsyncTask<Void, Void, Boolean> factoryResetTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public Boolean doInBackground(Void... voids) {
                        try {
                            // An Exception here is logged and provisioning still goes ahead. Only
                            // a Throwable that is not an Exception, such as an Error, makes the
                            // task return false.
                            FactoryReset();
                        } catch (Exception e) {
                            SPPALog.e("RootProvisioningAgent", "Error: Factory Reset detection failed, " + e.getMessage());
                            SPPALog.e(e);
                        } catch (Throwable throwable) {
                            SPPALog.e("RootProvisioningAgent", "Error: Factory Reset detection failed, " + throwable.getMessage());
                            SPPALog.e("RootProvisioningAgent", Log.getStackTraceString(throwable));
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onPostExecute(Boolean aBoolean) {
                        if (aBoolean) {
                            doSPProvisioning(containerIndex,spid);
                        } else {
                            currentSpid = -1;
                            RootProvisioningAgent.this.OnFinish(false);
                        }
                    }
                };

                factoryResetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // True only means the background task started; the registration result arrives
                // later through the receivers or OnFinish(false).
                return true;
            }
            // Do container registration
            return doSPProvisioning(this.containerIndex,spid);
        }
        pendingSpid = spid;
        return false;
    }

    @Override
    public void Finalize() {
        // Unregistering happens only when initialized is true. Each receiver has its own try, so a
        // failure on one, such as Android's IllegalArgumentException for a receiver never
        // registered, does not skip the rest.
        synchronized (initialized) {
            if(initialized) {
                if(TrustZoneConstants.Debug()) {
                    SPPALog.i("RootProvisioningAgent", "Finalize");
                }
                initialized = false;
                try {
                    GetContext().unregisterReceiver(errorReceiver);
                } catch (Exception e) {
                    SPPALog.e(e);
                }
                try {
                    GetContext().unregisterReceiver(finishReceiver);
                } catch (Exception e) {
                    SPPALog.e(e);
                }
                try {
                    GetContext().unregisterReceiver(progressReceiver);
                } catch (Exception e) {
                    SPPALog.e(e);
                }
            }
        }
        Disconnect();
    }

    /**
     * Set to receive events from RootProvisioningAgent.
     *
     * @param listener Specifies an object to receive callback functions for each RootPA event
     */
    @Override
    public final void SetListener(RootProvisioningAgentListener listener) {
        m_RootPAListener = listener;
        // The same object is also passed to the inherited SetListener, cast to
        // RootProvisioningDeviceListener.
        SetListener((RootProvisioningDeviceListener) listener);
    }

    /**
     * Root provisioning of the device.
     *
     * @param containerIndex The container index to use
     * @return True if successfully initiated, FALSE otherwise
     */
    @Override
    public final boolean DoRootProvisioning(int containerIndex) {
        // Spid 0 marks root provisioning, which finishReceiver treats as successful without
        // waiting for state 500.
        return DoProvisioning(containerIndex, 0);
    }

    /**
     * Initialize Root PA Service Agent.
     *
     * @return True if successfully initiated, FALSE otherwise
     */
    @Override
    public synchronized boolean Initialize() {
        synchronized (initialized) {
            if(initialized) {
                return true;
            }
            // Set before registering, so after a failure it stays true and Finalize still tries
            // all three unregistrations.
            initialized = true;
            try {
                GetContext().registerReceiver(progressReceiver, new IntentFilter("com.gd.mobicore.pa.service.PROVISIONING_PROGRESS_UPDATE"));
                GetContext().registerReceiver(finishReceiver, new IntentFilter("com.gd.mobicore.pa.service.PROVISIONING_FINISHED"));
                GetContext().registerReceiver(errorReceiver, new IntentFilter("com.gd.mobicore.pa.service.PROVISIONING_ERROR"));
            } catch (Exception e) {
                SPPALog.e("RootProvisioningAgent", "Initialize failed, " + e.getMessage());
                SPPALog.e(e);
                return false;
            }
            if(TrustZoneConstants.Debug()) {
                SPPALog.i("RootProvisioningAgent", "Initialize");
            }
            return true;
        }
    }

    public void OnFinish(boolean ok) {
        // A pending spid is started only if its container is not yet registered, and then the
        // listener hears nothing about the finished run. If it is already registered, the pending
        // request is dropped. For example, spid 5 finishing with pending 9 already registered
        // reports OnFinish(ok) for spid 5.
        if(pendingSpid!=-1) {
            int spid = pendingSpid;
            pendingSpid = -1;
            if(!IsSPContainerRegistered(spid)) {
                DoProvisioning(containerIndex, spid);
                return;
            }
        }
        if(m_RootPAListener!=null) {
            m_RootPAListener.OnFinish(ok);
        }
    }
}
