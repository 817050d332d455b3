/*
 * Reads an applet's life-cycle status over USP and hands the whole STAppletStatus body to the
 * worker listener. run passes the stored ids, ICCID included, to getAppletLifeCycle, and any
 * exception turns the result into a USP interaction failure. The listener, if set, is called from
 * the finally block, so it hears about success and each failure alike.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletLifeCycle extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;
	
	public String	appletId	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToGetAppletLifeCycle(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strAppletId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.appletId = strAppletId;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		STAppletStatus appletStatus = null;
		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			appletStatus = uspInstance.getAppletLifeCycle(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId).getBody();
		}
		catch (STUspProcException e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Carries the USP error code as message; the generic branch below has no such code and
			// passes null, for example when a null response makes getBody throw.
			rc.setMessage(e.getErrorCode());
		}
		catch (Exception e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(null);
		}
		finally {
			if (this.m_onListener != null) {
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, appletStatus);
			}
		}
	}
}
