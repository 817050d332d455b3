/*
 * Locks a Cashbee applet in two phases. The first phase asks USPManager which applet version is
 * installed for appletParam. The second phase has OTAManager lock that applet at that version. The
 * OTA phase runs only if the USP phase left resultCode at SUCCESS. A USP failure is therefore
 * reported as ERROR_USP_INTERACTION_FAIL, and no OTA callbacks are registered. An OTA failure is
 * reported as ERROR_OTA_INTERACTION_FAIL. Either way, the listener is notified once at the end
 * with the result code and the tid, which is null when the tid listener captured none or the OTA
 * phase was skipped.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {
    public final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;

    // from constructor
    public AbstractSmartcard smartcard = null;
    /**
     * This one value serves as the applet identifier for both the USP version query and the OTA
     * lock request.
     */
    public String appletParam = null;
    // return value
    public String tid = null;

    public WorkerToRequestLockAppletForCashbee(Context context, AbstractSmartcard smartcard,
            String iccId, String stid, String compId, String pkgName, String appletParam,
            OnWorkerListener listener) {
        super(context, iccId, stid, compId, pkgName, listener);
        this.smartcard = smartcard;
        this.appletParam = appletParam;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        // This stays null unless the USP query succeeds, and it is read only in that case.
        String installedAppletVersion = null;

        try {
            Telephone.getMdn(m_oContext);
            USPManager oUspDeligator = USPManager.getInstance(m_oContext);
            // A null response or body in this chain throws and lands in the generic catch. The
            // result is ERROR_USP_INTERACTION_FAIL with a null message.
            installedAppletVersion = oUspDeligator.getAppletVersion(
                    m_strStId,
                    m_strICCID, m_strPkgName, m_strCompId, appletParam).getBody()
                    .getInstalledAppletVersion();
        } catch (STUspProcException use) {
            LOG.error(use);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            resultCode.setMessage(use.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            resultCode.setMessage(null);
        }

        // This is the gate between the phases. For example, an STUspProcException leaves
        // resultCode at ERROR_USP_INTERACTION_FAIL, so this block is skipped and tid keeps its
        // initial null.
        if (APIResultCode.SUCCESS.equals(resultCode)) {
            try {
                OTAManager oOtaDeligator = OTAManager.getInstance(m_oContext);
                oOtaDeligator.setOnWorkerListener(apiType, m_onListener, m_tidListener);

                // The version passed here is the one the USP server reported as installed, not one
                // given by the caller.
                OtaResult otaResult = oOtaDeligator.lockApplet(smartcard, m_strICCID, m_strStId,
                        m_strCompId, appletParam, installedAppletVersion);

                if (otaResult.isFail()) {
                    throw new Exception("***** ota interaction fail !!");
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
                // Clearing happens inside the OTA phase, which matches the only place the
                // callbacks were registered.
                OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null, null);
                String tid = m_tidListener.getTidFromListener();
                if (null != tid) {
                    this.tid = tid;
                }
            }
        }
        // This point is reached after a failure in either phase or after success in both, so the
        // listener hears exactly one outcome.
        if (null != m_onListener) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }

    }

}
