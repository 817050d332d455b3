/*
 * Runs one applet unlock over OTA on the worker thread. run passes the card, ICCID, stId,
 * component id and the applet id and version to OTAManager.unlockApplet, and turns any failure
 * into ERROR_OTA_INTERACTION_FAIL. Afterwards it tells the listener the result code with the tid
 * captured during the session. The manager's listener is registered for the session only and
 * removed in finally.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

/**
 * Unlocks an applet over OTA using the caller's applet id and version, then reports the outcome and
 * tid to the listener.
 */
public class WorkerToRequestUnLockApplet extends AbstractWorker {
    public final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET;
    // from constructor
    public AbstractSmartcard smartcard = null;
    public String appletId = null;
    public String appletVersion = null;
    // return value
    public String tid = null;

    public WorkerToRequestUnLockApplet(Context context, AbstractSmartcard smartcard, String iccId,
            String stid, String compId, String pkgName, String appletId, String appletVersion,
            OnWorkerListener listener) {
        super(context, iccId, stid, compId, pkgName, listener);
        this.smartcard = smartcard;
        this.appletId = appletId;
        this.appletVersion = appletVersion;
    }

    @Override
    public void run() {
        // Remains SUCCESS unless one of the catches below replaces it.
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
            OTAManager oOtaDeligator = OTAManager.getInstance(m_oContext);
            // Gives OTAManager this worker's progress listener and the tid holder for the length
            // of the unlock session.
            oOtaDeligator.setOnWorkerListener(apiType, m_onListener, m_tidListener);

            OtaResult otaResult = oOtaDeligator.unlockApplet(smartcard, m_strICCID, m_strStId,
                    m_strCompId, appletId, appletVersion);
            // A fail flag with no exception is thrown here so that it reaches the generic catch,
            // which sets no message.
            if (otaResult.isFail()) {
                throw new Exception("***** ota interaction fail !!");
            }
        } catch (STOtaProcException ote) {
            LOG.error(ote);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            // Only this branch carries a message: the OTA error code.
            resultCode.setMessage(ote.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(null);
        } finally {
            // Removing the listener in finally means no later session reports into this worker,
            // whether the unlock succeeded or not.
            OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null, null);
            // Takes whatever tid the listener captured, even when the unlock failed.
            String tid = m_tidListener.getTidFromListener();
            if (null != tid) {
                this.tid = tid;
            }
        }

        // Passes the tid field, set in finally, as the result data; it stays null if the server
        // never handed one out.
        if (null != m_onListener) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }

}
