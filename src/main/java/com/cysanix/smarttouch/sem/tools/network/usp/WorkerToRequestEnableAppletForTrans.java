/*
 * Enables a transportation applet in two steps: it first asks USPManager for the applet's
 * installed version, then passes that version to OTAManager.enableApplet. If the USP step fails,
 * the OTA step is skipped and the listener receives ERROR_USP_INTERACTION_FAIL with a null tid.
 * During the OTA step this worker's listeners are registered on the shared OTAManager and removed
 * in finally. The tid can only come from the tid listener.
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

/**
 * 교통 applet을 enable 하는 worker
 */
public class WorkerToRequestEnableAppletForTrans extends AbstractWorker {
	/**
	 * Type code for both the OTAManager registration and the final callback.
	 */
	public final APITypeCode apiType 	= APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE;
	
	public AbstractSmartcard smartcard = null;
	public String appletAid = null;
	/**
	 * Null unless the OTA step ran and the tid listener captured a tid.
	 */
	public String tid = null;
	
	/**
	 * constructor of this class
	 * @param oContext
	 * @param smartcard
	 * @param strICCID
	 * @param strStId
	 * @param strPkgName
	 * @param strCompId
	 * @param appletAid
	 * @param onListener
	 */
	public WorkerToRequestEnableAppletForTrans(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		
		this.smartcard = smartcard;
		this.appletAid = appletAid;
	}
	
	@Override
	public void run() {
		
		APIResultCode result = APIResultCode.SUCCESS;
		// Local to run(), so every run looks the version up again through USP.
		String appletVersion = null;
		
		try {
			USPManager uspManager = USPManager.getInstance(this.m_oContext);
			
			// Any exception along this call chain, not just STUspProcException, falls into the
			// generic catch and gives a USP error with a null message.
			appletVersion = uspManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody().getInstalledAppletVersion();
		} catch (STUspProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The USP error code becomes the message; this result also blocks the OTA step below.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			result.setMessage(null);
		}
		
		// enable the applet only when its installed version is known
		if (APIResultCode.SUCCESS.equals(result)) {
			try {	
				// Reached only when the USP lookup left result at SUCCESS.
				OTAManager oManager = OTAManager.getInstance(this.m_oContext);
				
				// Registered just before the OTA request so that tid events are captured for this
				// call only.
				oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				
				OtaResult otaResult = oManager.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);

				if (otaResult.isFail()) {
					// Sends a failed OTA result to the generic catch, so the message is null.
					throw new Exception("***** ota interactioni fail !!");
				}
				
			} catch (STOtaProcException ex) {
				LOG.error(ex);
				result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				// An OTA error replaces the earlier SUCCESS, so the listener sees which step
				// failed.
				result.setMessage(ex.getErrorCode());
			} catch (Exception ex) {
				LOG.error(ex);
				result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				result.setMessage(null);
			} finally {
				// Here the tid is read before the listener is cleared; the local tid hides the
				// field, hence this.tid.
				String tid = m_tidListener.getTidFromListener();
				if (tid != null) {
					this.tid = tid;
				}
				// Cleared on every OTA path so the singleton keeps nothing from this worker.
				OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			}
		}
		
		if (m_onListener != null) {
			// Called on both paths, after the USP-only failure or after the OTA step.
			m_onListener.onTerminateFromWorker(apiType, result, this.tid);
		}
	}
}
