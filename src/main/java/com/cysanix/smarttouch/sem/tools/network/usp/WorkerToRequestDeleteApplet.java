/*
 * Deletes one applet, identified by AID and version, from the given smartcard through OTAManager
 * and reports the outcome to the worker listener. run() registers this worker's listeners on the
 * shared OTAManager, requests the delete, and unregisters them in finally. The transaction id
 * comes from the OTA result unless the tid listener supplies one. Failures end as
 * ERROR_OTA_INTERACTION_FAIL and are reported rather than thrown.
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
 * this class provides worker to request delete applet with stId
 */
public class WorkerToRequestDeleteApplet extends AbstractWorker {
	/**
	 * Used both when registering with OTAManager and in the terminate callback, so the listener
	 * can tell which request finished.
	 */
	public final APITypeCode apiType 	= APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET;
	
	public AbstractSmartcard smartcard = null;
	public String appletAid = null;
	public String appletVersion = null;
	/**
	 * Transaction id handed to the listener; it stays null if neither the OTA result nor the tid
	 * listener yields one.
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
	public WorkerToRequestDeleteApplet(Context oContext, AbstractSmartcard smartcard, String strICCID, String strStId, String strPkgName, String strCompId, String appletAid, String appletVersion, OnWorkerListener onListener) {
		super(oContext, strICCID, strStId, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletVersion = appletVersion;
	}
	
	@Override
	public void run() {
		
		// Only a catch branch replaces this, so reaching the end of the try unchanged means the
		// delete went through.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {	
			OTAManager oManager = OTAManager.getInstance(this.m_oContext);
			
			// Registered before the request so OTAManager can forward events for this call,
			// including the tid, while it runs.
			oManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult = oManager.requestDeleteApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
			
			// Read before the failure check so that a failed interaction still reports its tid.
			tid = otaResult.getTid();
			
			if (otaResult.isFail()) {
				// A reported failure is rethrown so it shares the error path with thrown ones; it
				// lands in the generic catch and gets a null message.
				throw new Exception("***** ota interaction fail !!");
			}
			
		} catch (STOtaProcException ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// The OTA error code becomes the result message; the generic branch has no code and
			// sets null.
			result.setMessage(ex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			result.setMessage(null);
		} finally {
			// Cleared on every path so the singleton keeps no listener from this worker after
			// run() returns.
			OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			// prefer the tid reported through the listener, if any
			String tid = m_tidListener.getTidFromListener();
			if (tid != null) {
				// The local tid shadows the field, hence this.tid; a non-null listener value
				// overrides the one taken from the OTA result.
				this.tid = tid;
			}
		}

		// Runs after finally, once the tid is settled; with no listener the outcome is dropped.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, result, this.tid);
		}
	}
}
