/*
 * Asks USPManager for the life-cycle value of the applet given by AID and passes it to the worker
 * listener. The value is sent as the callback payload where other workers send a tid, and it is
 * null when the lookup fails. No smartcard or OTAManager is involved, so no listener registration
 * has to be undone.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * this class provides worker to request the life cycle of the trans applet with stId
 */
public class WorkerToRequestIsTransIssued extends AbstractWorker{
	public final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	/**
	 * AID sent to USPManager to select the applet whose life cycle is read.
	 */
	public String appletAid = null;

	/**
	 * constructor of this class
	 * @param oContext
	 * @param strICCID
	 * @param strStId
	 * @param strPkgName
	 * @param strCompId
	 * @param appletAid
	 * @param onListener
	 */
	public WorkerToRequestIsTransIssued(Context oContext, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		this.appletAid = appletAid;
	}
	
	@Override
	public void run() {
		
		// Stays SUCCESS unless a catch branch runs.
		APIResultCode result = APIResultCode.SUCCESS;
		// Null until the lookup succeeds; a failed lookup leaves it null for the callback.
		String strAppletLifeCycle = null;
		
		try {
			USPManager uspManager = USPManager.getInstance(this.m_oContext);
			
			// Any exception in this chain, not only STUspProcException, is caught below and
			// reported as a USP failure.
			strAppletLifeCycle = uspManager.getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody().getAppletLifeCycle();
					
		} catch (STUspProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The USP error code becomes the result message; the generic branch sets null.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			result.setMessage(null);
		} finally {
			if (m_onListener != null) {
				// Sent from finally, so the listener gets exactly one callback on both success and
				// failure.
				m_onListener.onTerminateFromWorker(apiType, result, strAppletLifeCycle);
			}
		}
	}
}
