/*
 * Fetches an applet's detail info over USP and passes it to the worker listener. run calls
 * getAppletInfo with the station, package, component and applet ids, without the ICCID the other
 * calls here take, and keeps the response body. A USP exception sets the failure code with its
 * error code as message, and any other exception sets the same code with a null message. The
 * finally block then reports api type, code and info.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletInfo extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.APPLET_INFO_GET_APPLET_INFO;
	
	public String	appletId	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToGetAppletInfo(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strAppletId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.appletId = strAppletId;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		// Stays null when the call or getBody fails, so listeners must expect null together with a
		// failure code.
		STAppletDetailInfo appletDetailInfo = null;
		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			appletDetailInfo = uspInstance.getAppletInfo(this.m_strStId, this.m_strPkgName, this.m_strCompId, this.appletId).getBody();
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
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, appletDetailInfo);
			}
		}
	}
}
