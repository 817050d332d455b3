/*
 * Enables the transportation applet for the service by first reading its installed version from
 * USPManager and then asking OTAManager to enable the applet at that version. A USP failure skips
 * the OTA step and is reported as ERROR_USP_INTERACTION_FAIL; an OTA failure is reported as
 * ERROR_OTA_INTERACTION_FAIL. The shared OTAManager holds this worker's listeners only while
 * enableApplet runs and loses them in finally. The tid comes solely from the tid listener.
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
 * this class provides worker to request enable applet of transportation with stId
 */
public class WorkerToRequestEnableTransportation extends AbstractWorker {
	/**
	 * Passed when registering with OTAManager and in the terminate callback.
	 */
	public final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;
	public AbstractSmartcard smartcard = null;
	public String appletAid = null;
	/**
	 * Stays null when the USP step fails, since the tid listener is only read after the OTA step.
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
	 * @param onListener
	 */
	public WorkerToRequestEnableTransportation(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
	}
	
	@Override
	public void run() {
		
		// Checked between the two steps; any catch branch replaces it.
		APIResultCode result = APIResultCode.SUCCESS;
		// Stays null if the USP lookup throws, but the OTA step is then skipped and never sees it.
		String appletVersion = null;
		
		try {
			USPManager uspManager = USPManager.getInstance(this.m_oContext);
			
			// A failure anywhere in this chain lands in one of the two USP catches.
			appletVersion = uspManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody().getInstalledAppletVersion();
		} catch (STUspProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Keeps the USP error code as the message; the generic branch has none and sets null.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			result.setMessage(null);
		}
		
		// enable the applet only when its installed version is known
		if (APIResultCode.SUCCESS.equals(result)) {
			try {	
				// Runs only when the USP step left result unchanged.
				OTAManager oManager = OTAManager.getInstance(this.m_oContext);
				
				// Must happen before enableApplet so the tid produced during the request is
				// captured.
				oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				
				OtaResult otaResult = oManager.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);

				if (otaResult.isFail()) {
					// Folds a failed OTA result into the generic catch, which gives a null
					// message.
					throw new Exception("***** ota interactioni fail !!");
				}
				
			} catch (STOtaProcException ex) {
				LOG.error(ex);
				result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				// The OTA error code replaces the message, and result switches from SUCCESS to the
				// OTA error.
				result.setMessage(ex.getErrorCode());
			} catch (Exception ex) {
				LOG.error(ex);
				result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				result.setMessage(null);
			} finally {
				// The listener is cleared before the tid is read, the reverse of the order used in
				// WorkerToRequestEnableAppletForTrans.
				OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
				String tid = m_tidListener.getTidFromListener();
				if (tid != null) {
					// The local tid hides the field, so the field is named with this.
					this.tid = tid;
				}
			}
		}
		
		if (m_onListener != null) {
			// Always reached after either step; a missing listener means the outcome is dropped.
			m_onListener.onTerminateFromWorker(apiType, result, this.tid);
		}
	}
}
