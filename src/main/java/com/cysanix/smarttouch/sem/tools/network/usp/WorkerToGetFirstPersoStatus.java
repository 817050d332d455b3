/*
 * Reports an applet's life-cycle value under the first-perso status api type. run makes the same
 * getAppletLifeCycle USP call as WorkerToGetAppletLifeCycle but passes on only the
 * getAppletLifeCycle string from the body, not the whole status object. Exceptions set the USP
 * interaction failure code, with the USP error code as message when one is available. The finally
 * block delivers api type, code and string to the listener if one is set.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetFirstPersoStatus extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;
	
	public String	appletId	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToGetFirstPersoStatus(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strAppletId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.appletId = strAppletId;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		// Null on any failure; a successful call forwards whatever string the body returns.
		String appletLifeCycleStatus = null;
		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			appletLifeCycleStatus = uspInstance.getAppletLifeCycle(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId).getBody().getAppletLifeCycle();
		}
		catch (STUspProcException e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(e.getErrorCode());
		}
		catch (Exception e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(null);
		}
		finally {
			if (this.m_onListener != null) {
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, appletLifeCycleStatus);
			}
		}
	}
}
