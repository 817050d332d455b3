/*
 * Enables an applet, given by AID and version, on the smartcard through OTAManager and reports the
 * result with the transaction id to the worker listener. run() registers this worker's listeners
 * on the shared OTAManager before the request and clears them in finally. Unlike the delete
 * workers, nothing is taken from the OtaResult except success or failure, so the tid comes only
 * from the tid listener. Any exception becomes ERROR_OTA_INTERACTION_FAIL.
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
 * this class provides worker to request enable applet with stId
 */
public class WorkerToRequestEnableApplet extends AbstractWorker {
	/**
	 * Type code used for the OTAManager registration and the final callback.
	 */
	public final APITypeCode apiType 	= APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;
	
	public AbstractSmartcard smartcard = null;
	public String appletAid = null;
	public String appletVersion = null;
	/**
	 * Set only from the tid listener in run(); null if the listener captured none.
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
	 * @param appletVersion
	 * @param onListener
	 */
	public WorkerToRequestEnableApplet(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, String appletVersion, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletVersion = appletVersion;
	}
	
	@Override
	public void run() {
		
		// Only the catch branches replace this value.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {	
			OTAManager oManager = OTAManager.getInstance(this.m_oContext);
			
			// Registration must come before enableApplet so the tid listener can capture the tid
			// during the request.
			oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult = oManager.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);

			// A failed result is turned into an exception so it takes the generic catch and gets a
			// null message.
			if (otaResult.isFail()) {
				throw new Exception("***** ota interaction fail !!");
			}
			
		} catch (STOtaProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// The exception's error code travels as the result message; the generic branch sets
			// null.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			result.setMessage(null);
		} finally {
			// Cleared on success and on failure alike, so OTAManager holds no listener from this
			// worker afterwards.
			OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			// the tid is only known through the listener here
			String tid = m_tidListener.getTidFromListener();
			if (tid != null) {
				// this.tid is needed because the local tid hides the field.
				this.tid = tid;
			}
		}

		// Runs after cleanup; with no listener the result is not reported anywhere.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, result, this.tid);
		}
	}
}
