/*
 * Issues an applet onto a smartcard over the air and reports the outcome to the worker listener.
 * The constructor stores the card and applet identifiers, and passes the shared ids to
 * AbstractWorker. run() first registers the callbacks on the OTAManager singleton and then sends
 * requestIssueApplet. A finally block clears the callbacks again, and after that the listener gets
 * one onTerminateFromWorker call with a result code and transaction id. Both the exception and the
 * failed-result path end as ERROR_OTA_INTERACTION_FAIL.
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

public class WorkerToRequestIssueApplet extends AbstractWorker {
    /**
     * This tag is given to OTAManager when the callbacks are registered and is sent again with the
     * terminate callback, so the listener can tell which request finished.
     */
    public final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET;
    // from constructor
    public AbstractSmartcard smartcard = null;
    public String appletId = null;
    public String appletVersion = null;
    // return value
    public String tid = null;

    public WorkerToRequestIssueApplet(Context context, AbstractSmartcard smartcard, String iccId,
            String stid, String compId, String pkgName, String appletId, String appletVersion,
            OnWorkerListener listener) {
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
            // The tid is read before the failure check, so a failed issue still keeps whatever id
            // the OTA result carried.
            this.tid = otaResult.getTid();
            if (otaResult.isFail()) {
                throw new Exception("***** ota interaction fail");
            }
        } catch (STOtaProcException ote) {
            LOG.error(ote);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(ote.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(null);
        } finally {
            // This runs on success and failure alike, so the singleton manager does not keep this
            // worker's callbacks once run() is done.
            OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null, null);
            // A tid captured by the tid listener replaces the one from the OTA result. A null
            // capture leaves the earlier value in place.
            String tid = m_tidListener.getTidFromListener();
            if (null != tid) {
                this.tid = tid;
            }
        }

        if (null != m_onListener) {
            // Here tid is the field, because the local declared in finally is out of scope.
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }

}
