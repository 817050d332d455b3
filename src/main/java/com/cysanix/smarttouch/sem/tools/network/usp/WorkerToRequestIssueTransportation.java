/*
 * Issues a transportation applet, given by appletId and appletVersion, onto the smartcard over the
 * air and reports back through the worker listener. run() registers the callbacks with the
 * OTAManager singleton, calls requestIssueApplet and clears the callbacks in finally. It then
 * sends onTerminateFromWorker with a result code and tid. A result marked failed is turned into an
 * exception, so it is handled in the same way as thrown errors, and both become
 * ERROR_OTA_INTERACTION_FAIL.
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

public class WorkerToRequestIssueTransportation extends AbstractWorker {
    /**
     * This tag goes to OTAManager when registering and to the listener at termination. It is the
     * only difference from the mobile-card issue worker's request.
     */
    public final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION;
    // from constructor
    public AbstractSmartcard smartcard = null;
    public String appletId = null;
    public String appletVersion = null;
    // return value
    public String tid = null;

    public WorkerToRequestIssueTransportation(Context context, AbstractSmartcard smartcard,
            String iccId, String stid, String compId, String pkgName, String appletId,
            String appletVersion, OnWorkerListener listener) {
        super(context, iccId, stid, compId, pkgName, listener);
        this.smartcard = smartcard;
        this.appletId = appletId;
        this.appletVersion = appletVersion;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
            OTAManager oOtaDeligator = OTAManager.getInstance(m_oContext);
            oOtaDeligator.setOnWorkerListener(apiType, m_onListener, m_tidListener);

            OtaResult otaResult = oOtaDeligator.requestIssueApplet(smartcard, m_strICCID,
                    m_strStId, m_strCompId, appletId, appletVersion);
            if (otaResult.isFail()) {
                throw new Exception("***** ota interaction fail");
            }
        } catch (STOtaProcException ote) {
            LOG.error(ote);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            // An STOtaProcException passes its error code on as the message. Any other exception
            // leaves the message null.
            resultCode.setMessage(ote.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(null);
        } finally {
            OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null, null);
            // The tid listener collected this value while the exchange ran, and it is read after
            // the callbacks are removed.
            String tid = m_tidListener.getTidFromListener();
            if (null != tid) {
                this.tid = tid;
            }
        }

        if (null != m_onListener) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }
}
