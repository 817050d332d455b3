/*
 * Blocks the post-pay applet, given by AID and version, on the smartcard through
 * OTAManager.blockingApplet and reports the outcome under the delete-post-pay type code. The
 * shared OTAManager carries this worker's listeners only for the duration of the request: they are
 * set before the call and cleared in finally. The tid starts from the OTA result and is replaced
 * by the tid listener's value when that is non-null. Any exception, including a failed OtaResult,
 * becomes ERROR_OTA_INTERACTION_FAIL.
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
 * this class provides worker to request delete post pay (blocking the applet) with stId
 */
public class WorkerToRequestDeletePostPay extends AbstractWorker {
	/**
	 * Type code sent with both the listener registration and the final callback.
	 */
	public final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
	public AbstractSmartcard smartcard = null;
	public String appletAid = null;
	public String appletVersion = null;
	/**
	 * Filled from the OTA result and possibly overridden by the tid listener; null when neither
	 * provides one.
	 */
	public String tid = null;
	
	/**
	 * 생성자
	 * @param oContext
	 * @param smartcard
	 * @param strICCID
	 * @param strStId
	 * @param strPkgName
	 * @param strCompId
	 * @param appletAid
	 * @param appletVersion
	 * @param onListener
	 */
	public WorkerToRequestDeletePostPay(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, String appletVersion, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletVersion = appletVersion;
	}

	@Override
	public void run() {
		
		// Stays SUCCESS unless one of the catch branches runs.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {	
			OTAManager oManager = OTAManager.getInstance(this.m_oContext);
			
			// Must precede blockingApplet so events raised during the request reach this worker's
			// listeners.
			oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			// The request is a block of the applet rather than a removal, though the type code
			// names a delete.
			OtaResult otaResult = oManager.blockingApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
			
			// Captured before isFail is checked, so even a failed block reports the server's tid.
			tid = otaResult.getTid();
			
			if (otaResult.isFail()) {
				// Thrown deliberately so a failed result takes the generic catch and gets a null
				// message.
				throw new Exception("***** ota interaction fail !!");
			}
			
			
		} catch (STOtaProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// STOtaProcException is caught first so its error code is kept as the message.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			result.setMessage(null);
		} finally {
			// Runs whether the request succeeded or threw, so no registration survives this
			// worker.
			OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			// prefer the tid reported through the listener, if any
			String tid = m_tidListener.getTidFromListener();
			if (tid != null) {
				// The field is named explicitly because the local tid hides it; a listener tid
				// wins over the result's tid.
				this.tid = tid;
			}
		}
		
		if (m_onListener != null) {
			// Fires once, after cleanup, carrying the final result and tid; nothing is reported
			// without a listener.
			m_onListener.onTerminateFromWorker(apiType, result, this.tid);
		}
	}
}
