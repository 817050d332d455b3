/*
 * Issues membership data onto the card's payment applet through OTAManager and reports the outcome
 * to the worker listener. The applet id is the hex text of
 * AppletFeatures.AID_MOBILETOUCH_SMARTPAY. An empty string goes in the slot where the other issue
 * workers pass a version. run() registers the callbacks on the shared manager and sends
 * requestIsuueMembership. In finally it clears the callbacks and notifies the listener, passing
 * the membership data's ptcode where other workers pass a tid. Both an exception and a failed
 * result map to ERROR_COUPON_INTERACTION_FAIL.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueRoyalty extends AbstractWorker {

    public APITypeCode apiType = APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY;

    // from constructor
    public AbstractSmartcard smartcard = null;
    /**
     * This data is sent with the request, and its getPtcode() value is handed to the terminate
     * callback. It therefore has to be non-null when run() reaches finally.
     */
    public MembershipIssueData membershipData = null;

    public WorkerToRequestIssueRoyalty(Context context, AbstractSmartcard smartcard, String iccId,
            String stid, String compId, String pkgName, MembershipIssueData data,
            OnWorkerListener listener) {
        super(context, iccId, stid, compId, pkgName, listener);
        this.smartcard = smartcard;
        this.membershipData = data;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
            OTAManager oOtaDeligator = OTAManager.getInstance(m_oContext);
            oOtaDeligator.setOnWorkerListener(apiType, m_onListener, m_tidListener);

            // The AID bytes are turned into a hex string here because this call takes the applet
            // id as a String.
            OtaResult result = oOtaDeligator.requestIsuueMembership(smartcard, m_strICCID,
                    m_strStId, m_strCompId,
                    BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "",
                    membershipData);

            // A failed result is rethrown so that it reaches the generic catch and gets a null
            // message.
            if (result.isFail()) {
                throw new Exception("***** coupon server interaction fail !!");
            }
        } catch (STOtaProcException cie) {
            LOG.error(cie);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
            resultCode.setMessage(cie.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
            resultCode.setMessage(null);
        } finally {
            OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null, null);
            // Unlike the other workers, this class notifies inside finally, after the callbacks
            // are cleared. It never reads a tid from the tid listener.
            if (null != m_onListener) {
                m_onListener.onTerminateFromWorker(apiType, resultCode,
                        membershipData.getPtcode());
            }

        }

    }
}
