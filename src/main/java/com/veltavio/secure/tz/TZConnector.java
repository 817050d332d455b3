/*
 * Connects to a trusted application through a provisioning agent and a TA client, then relays
 * command APDUs to it. The constructor configures the agent, and initialize or initializeStatus
 * checks the connection state, starts or checks provisioning and, when no storage callback is set,
 * polls until the connector is ready. The agent's listener callbacks report progress and store the
 * delivered TA and personalization data. When provisioning finishes, they either request an
 * install or load the saved state and open the trustlet through the private initialize. transmit
 * then executes commands on the open trustlet, and the client's saved SO is written back after
 * each command and on Disconnect.
 */
package com.veltavio.secure.tz;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.android.util.AndroidFile;
import com.veltavio.secure.media.impl.ATConnector;
import com.skt.trustzone.sppa.ServiceProviderProvisioingAgentListener;
import com.skt.trustzone.sppa.ServiceProviderProvisioningAgentService;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.TAException;
import com.skt.trustzone.sppa.impl.ServiceProviderProvisioningAgent;
import com.skt.trustzone.sppa.impl.TAClient;
import com.skt.trustzone.sppa.type.CheckDeviceInfo;
import com.skt.trustzone.sppa.util.TAUtils;
import com.skt.trustzone.sppa.util.TrustSupport;

import java.io.File;
import java.io.IOException;

public class TZConnector extends ATConnector implements ServiceProviderProvisioingAgentListener {
    public static final String TAG = "TZConnector";
    /**
     * Device ID string taken from the agent in OnBind; being static, it is shared by every
     * instance and stays empty until a bind happens.
     */
    public static String m_strSUID = "";

    public ServiceProviderProvisioningAgentService m_Service = null;
    public TAClient m_Client = null;
    public ITZConstants m_TZConstant = null;
    /**
     * Stage marker written by the listener callbacks and by initialize; this class only stores it
     * and never reads it.
     */
    public int m_nMediaStatus = 0;

    // Construct class
    public TZConnector(Context c, ITZConstants tzConstants)
    {
        super(c, tzConstants, 1);
        m_TZConstant = tzConstants;
        // Staging, debug and TA-encryption settings from the constants are pushed into
        // TrustZoneConstants before the provisioning agent is created.
        TrustZoneConstants.SetTest(m_TZConstant.IsStaging());
        TrustZoneConstants.SetDebug(m_TZConstant.DEBUG());
        TrustZoneConstants.RequestTAEncrypt(m_TZConstant.GetTAEncypted());

        m_Service = new ServiceProviderProvisioningAgent(c, m_TZConstant.GetSPID());
        // Registers this object as the agent's listener, so its events arrive in the On...
        // callbacks and Save... methods below.
        m_Service.SetListener(this);
        m_Service.SetServiceInfo(m_TZConstant.GetSubscriberUrl(), m_TZConstant.GetSubscriberId(), null);
        m_Service.SetProvideServiceUrl(m_TZConstant.GetForwardServiceKeyUrl());
    }

    // Clean SO
    public final static void CleanSavedSO(Context c, ITZConstants tzConstants)
    {
        // Deletes the saved SO file for the constants' UUID if one exists; the boolean returned by
        // delete is ignored.
        if (TAUtils.ExistSavedSO(c, tzConstants.GetUUID()))
        {
            File fn = TAUtils.GetSavedSOFile(c, tzConstants.GetUUID());
            fn.delete();
        }
    }

    public final static String GetSavedSO(Context c, ITZConstants tzConstants)
    {
        // Returns the absolute path of the saved SO file, or an empty string when none exists, so
        // callers test for "" rather than null.
        if (TAUtils.ExistSavedSO(c, tzConstants.GetUUID()))
        {
            File fn = TAUtils.GetSavedSOFile(c, tzConstants.GetUUID());
            return fn.getAbsolutePath();
        }

        return "";
    }

    // private
    private final boolean ExistSPC()
    {
        return TAUtils.ExistSPContainer(m_TZConstant.GetSPID());
    }

    private final boolean ExistTLC()
    {
        return TAUtils.ExistTLTContainer(m_TZConstant.GetSPID(), m_TZConstant.GetUUID());
    }

    private final boolean ExistSavedSO()
    {
        return TAUtils.ExistSavedSO(m_Context, m_TZConstant.GetUUID());
    }

    private final boolean ExistSavedTA()
    {
        return TAUtils.ExistTA(m_Context, m_TZConstant.GetUUID());
    }

    private final boolean ExistAssetTA()
    {
        // The asset TA is named by the UUID plus ".tlbin"; for UUID "abc" the asset looked up is
        // "abc.tlbin".
        String fn = m_TZConstant.GetUUID() + ".tlbin";
        return AndroidFile.ExistsInAsset(m_Context, fn);
    }

    private final byte[] LoadAssetTA()
    {
        byte[] bt = null;
        try {
            String fn = m_TZConstant.GetUUID() + ".tlbin";
            bt = AndroidFile.GetByteInAsset(m_Context, fn);
        } catch (IOException e) {
            // On an IOException the error is logged and null is returned, which initialize then
            // rejects through its TA length check.
            ATLog.e(e);
        }
        return bt;
    }

    private final void SaveSO()
    {
        // Does nothing if the client was released or holds no SO; because it reads m_Client,
        // Disconnect must call it before clearing that field.
        if (m_Client != null && m_Client.GetSaveSO() != null)
        {
            TAUtils.SaveSO(m_Context, m_TZConstant.GetUUID(), m_Client.GetSaveSO(), true);
        }
    }

    private final void requestInstall()
    {
        ATLog.d(TAG, "install : " + m_TZConstant.GetUUID());
        // Without an agent the request is logged and dropped; otherwise the UUID is passed with
        // the TA and PerSO requirement flags from the constants.
        if (m_Service == null)
        {
            ATLog.e(TAG, "Error: can't access to SPPA service.");
            return;
        }

        m_Service.Install(m_TZConstant.GetUUID(), m_TZConstant.GetRequiredTA(), m_TZConstant.GetRequiredPerSO());
    }

    final public static String GetSUID()
    {
        return m_strSUID;
    }

    /**
     * Any non-zero TrustSupport result returns -1048575. Otherwise ConnectionStatus decides: -1
     * reports and returns -268435454, 6 opens the trustlet with initialize(false) and returns 0
     * whatever that gives, 0 creates the TA client if needed and connects the agent, and other
     * values fall through to the wait below.
     */
    @Override
    public final int initialize()
    {
        if (TrustSupport.Support(m_Context) != 0)
            return -1048575;

        int nStatus = ConnectionStatus();
        if (nStatus == -1)
        {
            OnError(-268435454, "Failed Initialize");
            return -268435454;
        }
        else
        {
            switch (nStatus)
            {
                case 6:
                    initialize(false);
                    return 0;
                case 0:
                    if (m_Client == null) m_Client = new TAClient(m_Context);

                    // Every branch calls Connect on the agent; the container checks only change
                    // what is logged.
                    if (!ExistSPC())
                    {
                        ATLog.e(TAG, "SP Not Exists");
                        m_Service.Connect();
                    } else {
                        if (!ExistTLC())
                        {
                            ATLog.e(TAG, "TLC Not Exists");
                            m_Service.Connect();
                        }
                        else
                        {
                            m_Service.Connect();
                        }
                    }
                    break;
            }
        }

        // Without a storage loader callback the call blocks for up to 10 checks one second apart,
        // about 10 seconds. It returns initialize(false) once the status is 6, -268435454 on -1,
        // and 1 if neither appears. With a callback it checks once and otherwise returns
        // -268435454.
        if (m_StorageLoaderCallback == null)
        {
            for (int i = 0;i < 10;i++)
            {
                nStatus = ConnectionStatus();
                if (nStatus == -1) return -268435454;
                else if (nStatus == 6)
                    return initialize(false);

                try {
                    // An interrupt is logged and the loop goes on to its next check.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ATLog.e(e);
                }
            }
            return 1;
        } else {
            if (ConnectionStatus() == 6)
                return initialize(false);
        }

        return -268435454;
    }

    // check install
    @Override
    public final int initializeStatus()
    {
        // Same support check and wait as initialize(), but the agent is never connected. A missing
        // SP or TL container reports and returns -1048573. When both exist, OnFinish(true) is
        // called directly; it requests an install or opens the trustlet, depending on the saved TA
        // and SO.
        if (TrustSupport.Support(m_Context) != 0)
        {
            return -1048575;
        }

        int nStatus = ConnectionStatus();
        if (nStatus == -1)
        {
            OnError(-268435454, "Failed Initialize");
            return -268435454;
        }
        else
        {
            switch (nStatus)
            {
                case 6:
                    initialize(false);
                    return 0;
                case 0:
                    if (m_Client == null) m_Client = new TAClient(m_Context);

                    if (!ExistSPC())
                    {
                        ATLog.e(TAG, "SP Not Exists");
                        OnError(-1048573, "Not Installed");
                        return -1048573;
                    } else {
                        if (!ExistTLC())
                        {
                            ATLog.e(TAG, "TLC Not Exists");
                            OnError(-1048573, "Not Installed");
                            return -1048573;
                        }
                        else
                        {
                            OnFinish(true);
                        }
                    }
                    break;
            }
        }

        if (m_StorageLoaderCallback == null)
        {
            for (int i = 0;i < 10;i++)
            {
                nStatus = ConnectionStatus();
                if (nStatus == -1) return -268435454;
                else if (nStatus == 6)
                    return initialize(false);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ATLog.e(e);
                }
            }
            return 1;
        } else {
            if (ConnectionStatus() == 6)
                return initialize(false);
        }

        return -268435454;
    }

    // Initialize
    private final int initialize(boolean bStorageReload)
    {
        // Opens the trustlet and hands off to storage loading. With bStorageReload false, a saved
        // SO and, when a TA is required, a saved TA are first loaded from storage. With true these
        // loads are skipped, so the TA already on the client is kept. When no TA is required, the
        // TA always comes from the asset file.
        OnProgress(41, 4);

        try {
            m_Client.Connect();
        } catch (TAException e) {
            OnError(-1048573, "TAClient connect failed");
            return -1048573;
        }

        if (!bStorageReload){
            OnProgress(42, 4);
            if (ExistSavedSO())
                m_Client.SetSavedSO(TAUtils.LoadSavedSO(m_Context, m_TZConstant.GetUUID()));

            OnProgress(44, 4);
            if (m_TZConstant.GetRequiredTA() && ExistSavedTA())
                m_Client.SetTA(TAUtils.LoadTA(m_Context, m_TZConstant.GetUUID()));
        }

        if (!m_TZConstant.GetRequiredTA()) m_Client.SetTA(LoadAssetTA());
        // A missing TA, or one under 100 bytes, stops here with -268433661: a 99-byte TA is
        // rejected and a 100-byte one passes.
        if (m_Client.GetTA() == null || m_Client.GetTA().length < 100)
            return -268433661;

        ATLog.d_f("TZConnector", "TZ : OnLoad %d %s", m_Service.GetSPID(), m_TZConstant.GetUUID());

        m_nMediaStatus = 49;
        // Status 1 is set before OpenTrustlet and status 2 only after it succeeds, so a failed
        // open leaves it at 1.
        setConnectionStatus(1);
        OnProgress(45, 4);
        try {
            m_Client.OpenTrustlet(m_Service.GetSPID(), m_TZConstant.GetUUID());

            OnProgress(55, 4);
            setConnectionStatus(2);

            // A trustlet with no saved SO gets the initialization command; a TAException from it
            // or from OpenTrustlet returns -268433662.
            if (!ExistSavedSO())
            {
                initialize_so();
            }
        } catch (TAException e) {
            OnError(-268433662, "Open Failed : " + ATLog.GetStackTrace(e));
            return -268433662;
        }

        OnProgress(60, 4);
        // Reached only after a successful open; the reload flag is passed on to OnLoadStorage and
        // 0 is returned.
        OnLoadStorage(bStorageReload);

        return 0;
    }

    @Override
    public void OnBind()
    {
        m_nMediaStatus = 1;
        OnProgress(5, 1);
        // The bound agent's device ID goes into the shared static m_strSUID, read through GetSUID.
        m_strSUID = m_Service.GetDeviceIDString();
    }

    @Override
    public void OnUnbind() {
        m_nMediaStatus = 0;
    }

    @Override
    public void OnConnectingSE() {
        m_nMediaStatus = 2;
        OnProgress(6, 1);
    }

    @Override
    public void OnAuthenticatingSOC() {
        m_nMediaStatus = 2;
        OnProgress(8, 1);
    }

    @Override
    public void OnAuthenticatingRoot() {
        // Progress 12 in stage 2 when a root container already exists, otherwise 7 in stage 1.
        if (TAUtils.ExistRootContainer()) {
            OnProgress(12, 2);
        } else {
            OnProgress(7, 1);
        }
    }

    @Override
    public void OnCreateRootContainer() {
        m_nMediaStatus = 17;
        OnProgress(10, 2);
    }

    @Override
    public void OnFinish(boolean bResult) {
        // After successful provisioning, an install is requested if the TL container is missing, a
        // required TA was never saved, or a required personalized SO was never saved, checked in
        // that order. The trustlet is opened with initialize(false) only when none applies. A
        // failed provisioning calls Finalize.
        if(bResult) {
            ATLog.d(TAG, "Provisioning has finished sucessfully.");
            m_nMediaStatus = 18;
            if (!ExistTLC())
            {
                requestInstall();
                OnProgress(20, 2);
            } else {
                if (m_TZConstant.GetRequiredTA() && !ExistSavedTA())
                {
                    ATLog.e(TAG, "TA Not Exists");
                    requestInstall();
                    OnProgress(20, 2);
                }
                else if (m_TZConstant.GetRequiredPerSO() && !ExistSavedSO())
                {
                    ATLog.e(TAG, "PerSO Not Exists");
                    requestInstall();
                    OnProgress(20, 2);
                } else
                {
                    m_nMediaStatus = 49;
                    initialize(false);
                }
            }
        } else {
            ATLog.e(TAG, "Provisioning has finished failed");
            Finalize();
        }
    }

    /**
     * Device-support and container-destroy events need no action in this connector.
     */
    @Override
    public void OnCheckDeviceSupport(CheckDeviceInfo checkDeviceInfo) {

    }

    @Override
    public void OnDestroyServiceProviderContainer(long l) {

    }

    @Override
    public void OnCreateServiceProviderContainer(long l) {
        m_nMediaStatus = 18;
        OnProgress(15, 2);
    }

    @Override
    public void OnAuthenticatingSP(long l) {
        OnProgress(24, 3);
    }

    @Override
    public void OnSPContActivate(long l) {
        OnProgress(27, 3);
    }

    @Override
    public void OnConnectTAM() {
        OnProgress(22, 3);
    }

    @Override
    public void OnTAContRegister(long l, String s) {
        OnProgress(30, 3);
    }

    @Override
    public void OnTAContRegisterActivate(long l, String s) {
        OnProgress(33, 3);
    }

    @Override
    public void OnTAContPersonalize(long l, String s) {
        OnProgress(36, 3);
    }

    @Override
    public void OnTAContActivate(long l, String s) {
        OnProgress(39, 3);
    }

    @Override
    public int SaveTrustedApplicationBinary(final String s, final byte[] bytes) {
        // A null or empty binary reports and returns -268304127. The bytes are set on the client
        // and saved under s only when the constants require a TA; otherwise the asset TA is used
        // and these bytes are dropped, though 0 is still returned.
        if (bytes == null || bytes.length == 0)
        {
            OnError(-268304127, "TA is null");
            return -268304127;
        }

        if (m_TZConstant.GetRequiredTA()) {
            m_Client.SetTA(bytes);
            TAUtils.SaveTA(m_Context, s, bytes, false);
        }

        m_nMediaStatus = 35;
        OnProgress(40, 3);
        return 0;
    }

    @Override
    public int SavePersonalizationData(final String s, final int spID, final byte[] bytes) {
        // An empty array returns -268304128 without calling OnError; the bytes reach the client
        // only when a personalized SO is required.
        if (bytes.length == 0)
            return -268304128;

        if (m_TZConstant.GetRequiredPerSO()) {
            m_Client.SetPerSO(bytes);
        }
        OnProgress(37, 3);

        return 0;
    }

    @Override
    public int OnFinish(String s, boolean bResult) {
        // The agent is finalized first, then the trustlet is reopened with initialize(true) only
        // when bResult is true and s is non-empty; otherwise 0 is returned without opening.
        m_nMediaStatus = 49;
        ATLog.d(TAG, "SKTZ : OnFinish " + s);
        m_Service.Finalize();

        int nRet = 0;
        if (bResult && s != null && !s.isEmpty())
        {
            nRet = initialize(true);
        }

        return nRet;
    }

    // Destruct
    @Override
    public final void _finalize()
    {
        // Disconnect runs first so the saved SO is written and the client released before the
        // agent is finalized.
        Disconnect();

        m_Service.Finalize();
    }

    @Override
    public int Connect() {
        // Always returns 1 and does nothing.
        return 1;
    }

    @Override
    public int Disconnect() {
        // The SO is saved before the client disconnects and the field is cleared; a second call
        // finds no client and just returns 0.
        if (m_Client != null)
        {
            SaveSO();
            m_Client.Disconnect();
            m_Client = null;
        }

        return 0;
    }

    public void initialize_so() throws TAException
    {
        // Sends a single command with instruction byte 0xFA, zero class and parameter bytes and no
        // data; a TAException goes back to initialize, which catches it.
        byte[] baRet = m_Client.Execute ( (byte)0,
                (byte)0xFA,
                (byte)0,
                (byte)0,
                null, 0);
        int nRet = TAClient.GetSW(baRet);

        // Only a status word equal to 0xFFFF9000 logs success; either way nothing is returned or
        // thrown.
        if (nRet == 0xFFFF9000)
            ATLog.d_f(TAG, "Initialize so");
        else
            ATLog.d_f(TAG, "Initialize so failure");
    }

    /**
     * Returns an empty array without executing when there is no client or the UUID's trustlet is
     * not open. The request is recorded in m_Request before execution, and a TAException is logged
     * and rethrown as IOException. The saved SO is written back after every attempt, whether it
     * succeeded or not.
     */
    @Override
    public byte[] transmit(byte cla, byte ins, byte p1, byte p2, byte[] lclr, int le)
            throws IOException
    {
        byte[] resp = new byte[0];
        if (m_Client != null && m_Client.IsOpenTrustlet(m_TZConstant.GetUUID()))
        {
            try
            {
                m_Request = ATConnector.MakeRequest(cla, ins, p1, p2, lclr);
                resp = m_Client.Execute(cla, ins, p1, p2, lclr);
            } catch (TAException e) {
                ATLog.e(e);
                throw new IOException("TAException : " + e.getMessage());
            } finally {
                SaveSO();
            }
        }

        return resp;
    }
}
