/*
 * Runs one telco user check on the worker thread: it calls USPManager.authTelcoUser with the
 * worker's ids and the resident number, and hands the resulting STAuthInfo or a failure code to
 * the listener exactly once.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * Asks USP whether the subscriber of this USIM is the person of the given resident number.
 */
public class WorkerToAuthTelcoUser extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;

	public String	jumin	= null;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToAuthTelcoUser(Context context, String strStId, String strIccId, String strPkgName, String strCompId, String strJumin, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);

		this.jumin = strJumin;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		// Stays SUCCESS unless a catch below replaces it; authInfo then stays null on every
		// failure.
		APIResultCode	rc		= APIResultCode.SUCCESS;
		STAuthInfo	authInfo	= null;

		try {
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			authInfo = uspInstance.authTelcoUser(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.jumin).getBody();
		}
		catch (STUspProcException e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Only a USP failure passes the server's error code on; any other exception leaves the
			// message null.
			rc.setMessage(e.getErrorCode());
		}
		catch (Exception e) {
			LOG.error(e);
			rc	= APIResultCode.ERROR_USP_INTERACTION_FAIL;
			rc.setMessage(null);
		}
		finally {
			// Reporting from finally means the listener hears the end on success and on both
			// caught failures.
			if (this.m_onListener != null) {
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, authInfo);
			}
		}
	}
}
