/*
 * Blocks an applet through the OTA manager on the given smartcard and reports a transaction id to
 * the worker listener. run registers this worker's listeners with the manager, calls
 * blockingApplet with the card, ids and load and instance AIDs, and keeps the returned tid. A
 * failed result or any exception sets the OTA interaction failure code.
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

public class WorkerToRequestBlockingApplet extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET;

	public AbstractSmartcard	smartcard		= null;
	public String					loadAid		= null;
	public String					instanceAid	= null;	
	public String					transactionId	= null;

	public WorkerToRequestBlockingApplet(Context context, AbstractSmartcard smartcardInstance, String strStId, String strIccId, String strPkgName, String strCompId, 
		String strLoadAid, String strInstanceAid, OnWorkerListener onListener) {

		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.smartcard	= smartcardInstance;
		this.loadAid	= strLoadAid;
		this.instanceAid	= strInstanceAid;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;

		try {
			OTAManager otaInstance	= OTAManager.getInstance(this.m_oContext);
			// Registered before blockingApplet and reset to nulls in the finally block, whatever
			// the outcome.
			otaInstance.setOnWorkerListener(this.apiType, this.m_onListener, this.m_tidListener);
			OtaResult otaResult = otaInstance.blockingApplet(this.smartcard, m_strICCID, this.m_strStId, this.m_strCompId, this.loadAid, this.instanceAid);
			this.transactionId = otaResult.getTid();
		
			// A failed result is turned into a plain Exception so it takes the generic catch
			// below, giving the OTA failure code with a null message while the tid already read is
			// kept.
			if ( otaResult.isFail() ) {
				String e = "***** ota interaction fail !!";
				throw new Exception(e);
			}
		}
		catch (STOtaProcException e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			rc.setMessage(e.getErrorCode());
		}
		catch (Exception e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			rc.setMessage(null);
		}
		finally {
			OTAManager.getInstance(this.m_oContext).setOnWorkerListener(null, null, null);
			// A non-null tid from the tid listener overrides the one from the OTA result, and it
			// is the only source of a tid when blockingApplet throws.
			String managerTid = this.m_tidListener.getTidFromListener();
			if ( managerTid != null ) {
				this.transactionId = managerTid;
			}
		}

		// Unlike the USP workers, the listener is called after the finally block rather than
		// inside it, so it sees the tid chosen there.
		if (this.m_onListener != null) {
			this.m_onListener.onTerminateFromWorker(this.apiType, rc, this.transactionId);
		}
	}		
}
