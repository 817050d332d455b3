package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * A request of a component run on WorkerPoolExecutor: it talks to the USP or OTA server and tells
 * its listener the progress and, once, the result.
 */
public abstract class AbstractWorker implements Runnable {

	/** The component that asked: progress ("0".."100" and a message) and the final result. */
	public interface OnWorkerListener {
		void onDispatchFromWorker(APITypeCode apiType, String status, String message);
		void onTerminateFromWorker(APITypeCode apiType, APIResultCode resultCode, Object resultData);
	}

	/** Keeps the OTA transaction id as soon as the server hands it out, even when the session fails later. */
	public static class OnTidListener {
		public String tid = null;

		public void setTidToListener(String tid) {
			this.tid = tid;
		}

		public String getTidFromListener() {
			return tid;
		}
	}

	public Context m_oContext = null;
	public String m_strStId = null;
	public String m_strICCID = null;
	public String m_strPkgName = null;
	public String m_strCompId = null;
	public OnWorkerListener m_onListener = null;
	public OnTidListener m_tidListener = new OnTidListener();

	public AbstractWorker(Context context, String stId, String iccId, String pkgName, String compId, OnWorkerListener listener) {
		this.m_oContext = context;
		this.m_strStId = stId;
		this.m_strICCID = iccId;
		this.m_strPkgName = pkgName;
		this.m_strCompId = compId;
		this.m_onListener = listener;
	}
}
