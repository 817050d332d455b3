/*
 * Fetches an applet's cap version pair over USP and reports it to the worker listener. run fills a
 * fresh STAppletCapVersion with the installable and installed versions from the response body of
 * the manager's getAppletCapVersion call, which receives the stored station, ICCID, package,
 * component and applet ids. Any exception switches the result code to a USP interaction failure.
 * The finally block delivers the api type, result code and version object to the listener when one
 * is set.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletCapVersion extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION;
	
	public String	appletId	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToGetAppletCapVersion(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strAppletId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.appletId = strAppletId;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		// Built before the try, so the listener receives an object even on failure; if the
		// installed-version getter throws, the installable version is already set.
		STAppletCapVersion	appletCapVersion = new STAppletCapVersion();
		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			IVersion.Response getAppletCapVersionResponse = uspInstance.getAppletCapVersion(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId);
			appletCapVersion.setInstallableAppletCapVersion(getAppletCapVersionResponse.getBody().getInstallableAppletVersion());
			appletCapVersion.setInstalledAppletCapVersion(getAppletCapVersionResponse.getBody().getInstalledAppletVersion());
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
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, appletCapVersion);
			}
		}
	}
}
