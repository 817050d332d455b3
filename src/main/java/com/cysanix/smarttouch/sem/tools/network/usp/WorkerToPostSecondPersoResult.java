/*
 * Posts the second personalisation result for an applet over USP and reports a boolean outcome.
 * run calls postSecondPersoResult with the stored ids and the applet id and treats a null response
 * as failure. The listener gets the api type, a result code and that boolean from the finally
 * block.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToPostSecondPersoResult extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;
	
	public String	appletId	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToPostSecondPersoResult(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strAppletId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.appletId = strAppletId;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		// Starts true and turns false on a null response or any exception. A null response leaves
		// the code at SUCCESS, so the listener can get SUCCESS with false; only exceptions set the
		// USP interaction failure code.
		boolean result = true;
		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			
			if ( uspInstance.postSecondPersoResult(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId) == null ) {
				result = false;
			}
		}
		catch (STUspProcException e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(e.getErrorCode());
			result = false;
		}
		catch (Exception e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(null);
			result = false;
		}
		finally {
			if (this.m_onListener != null) {
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, result);
			}
		}
	}
}
