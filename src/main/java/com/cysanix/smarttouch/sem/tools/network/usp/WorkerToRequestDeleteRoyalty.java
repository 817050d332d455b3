/*
 * Asks OTAManager to delete a membership entry of the given type from the smartpay applet on the
 * smartcard and reports the outcome under the royalty type code. The applet AID is a fixed
 * constant converted to a hex string, and the version argument is an empty string. Listeners are
 * registered on the shared OTAManager before the request and cleared in finally, where the
 * listener is also told the result. Failures end as ERROR_COUPON_INTERACTION_FAIL, and the
 * callback carries the membership type instead of a tid.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * this class provides worker to request delete royalty
 */
public class WorkerToRequestDeleteRoyalty extends AbstractWorker {
	public final APITypeCode apiType  	= APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY;
	public AbstractSmartcard smartcard = null;
	/**
	 * -1 until the constructor sets it; run() narrows it to a byte.
	 */
	public int membershipType = -1;
	
	/**
	 * constructor of this class
	 * @param oContext
	 * @param smartcard
	 * @param strICCID
	 * @param strStId
	 * @param strPkgName
	 * @param strCompId
	 * @param membershipType
	 * @param onListener
	 */
	public WorkerToRequestDeleteRoyalty(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, int membershipType, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		
		this.smartcard = smartcard;
		this.membershipType = membershipType;
	}
	
	@Override
	public void run() {
		// Changed only by a catch branch, so an unchanged value means the delete succeeded.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {	
			OTAManager oManager = OTAManager.getInstance(this.m_oContext);
			// Set before the request so OTAManager can route events for this call to this worker's
			// listeners.
			oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult 
				= oManager.requestDeleteMembership(
					this.smartcard, 
					m_strICCID, 
					m_strStId, 
					m_strCompId,
					BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), 
					"", 
					(byte) membershipType);
			
			if (otaResult.isFail()) {
				// Folds a failed result into the generic catch, which sets a null message.
				throw new Exception("***** coupon server interaction fail !!");
			}
		} catch (STOtaProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
			// The coupon error code is used here rather than the OTA one; the exception's error
			// code becomes the message.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
			result.setMessage(null);
		} finally {
			// Cleared first so the OTAManager registration ends before the listener is called.
			OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			if (m_onListener != null) {
				// Sent inside finally, so the listener hears once on every path; the boxed
				// membership type stands in the place where other workers pass a tid.
				m_onListener.onTerminateFromWorker(this.apiType, result, (Integer) membershipType);
			}
		}
	}
}
