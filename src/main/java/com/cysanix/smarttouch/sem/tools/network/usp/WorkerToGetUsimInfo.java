/*
 * Fetches USIM card info over USP by an id cut from the ICCID. run extracts that id, passes it
 * with the station, package and component ids to getUsimInfo, and keeps the response body.
 * Failures become a USP interaction failure code, and the finally block hands api type, code and
 * card info to the listener if set.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetUsimInfo extends AbstractWorker {

	public final APITypeCode	apiType		= APITypeCode.MGR_USIM_GET_USIM_INFO;

	///////////////////////////////////////////////////////////////////////////////////
	public WorkerToGetUsimInfo(Context context, String strStId, String strIccId, String strPkgName, String strCompId, OnWorkerListener onListener) {
		super(context, strStId, strIccId, strPkgName, strCompId, onListener);
	}

	///////////////////////////////////////////////////////////////////////////////////
	public void run() {
		APIResultCode	rc		= APIResultCode.SUCCESS;
		STUsimCardInfo	usimCardInfo	= null;

		try {
			// Takes the five characters at indexes 6 to 10: for an ICCID of 0123456789ABCDEF the
			// id is 6789A. A null ICCID, or one shorter than 11 characters, throws before any USP
			// call and lands in the generic catch with a null message.
			String strId = this.m_strICCID.substring(6, 11);
			USPManager uspInstance = USPManager.getInstance(this.m_oContext);
			usimCardInfo = uspInstance.getUsimInfo(this.m_strStId, this.m_strPkgName, this.m_strCompId, strId).getBody();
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
				this.m_onListener.onTerminateFromWorker(this.apiType, rc, usimCardInfo);
			}
		}
	}
}
