/*
 * Works out whether the device supports the USIM media and reports 'Y' or 'N' through
 * ISupportMediaCallback. run answers at once when there is no MDN, when a support cache exists, or
 * when the model or TSM proxy rules it out. Otherwise it builds a TsmClient on the main looper.
 * The connect listener asks for the UICC ID, and the request listener answers through m_Support,
 * saves the cache on success, and disconnects.
 */
package com.veltavio.secure.usimlgu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.impl.ATSupport;
import com.priralio.usimlib.TsmClient;
import com.priralio.usimlib.TsmClientConnectListener;
import com.priralio.usimlib.TsmClientRequestListener;
import com.priralio.usimlib.TsmRequest;
import com.priralio.usimlib.TsmResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LGUUSIMSupport extends ATSupport {
	public ILGUUSIMConstans m_Constants = null;
	public TsmClient mTsmClient = null;
	public LGUUSIMSupport(Context context, ILGUUSIMConstans constants) {
		super(context);
		TAG = "LGUSIMSupport";
		this.m_Constants = constants;
	}
	
	/**
	 * The UICC ID answer is handled by request below.
	 */
	public TsmClientConnectListener connection = new TsmClientConnectListener() {
		@Override
		public void onServiceConnected() {
			ATLog.d(TAG, "onServiceConnected");
			mTsmClient.requestUiccId();
		}
	};
	public TsmClientRequestListener request =  new TsmClientRequestListener() {
		@Override
		public void onProgressChanged(JSONObject progress) {
		}
		@Override
		public void onRequestStopped(TsmRequest req, TsmResponse res) {
			String resMsg;
			String resCode; 

			// Only uiccId results are handled. A missing "uiccid" key is just printed and does not
			// block the answer. A "0000" code answers 'Y' and saves the cache, so later runs
			// answer without the TSM service.
			if(req.getType().equals("uiccId")){
				resMsg = res.getErrorMsg();
				resCode = res.getErrorCode();
				try {
					ATLog.d_f(TAG, "uiccid[%s]", res.getString("uiccid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ATLog.d(TAG, "TsmRequest.T_uiccId::resCode[" + resCode + "], resMsg[" + resMsg +"]");
				if("0000".equals(resCode)){
					m_Support.OnResponse(LGUUSIMSupport.this.m_Phone.ModelNo(),
							LGUUSIMSupport.this.m_Phone.FWVersion(), 19, 'Y');
					saveSupportCache();
				} else {
					m_Support.OnResponse(LGUUSIMSupport.this.m_Phone.ModelNo(),
							LGUUSIMSupport.this.m_Phone.FWVersion(), 19, 'N');
				}
				mTsmClient.disconnectFromService();
			}
		}
	};
	
	@Override
	public void run(final ISupportMediaCallback support) {
		if(m_Phone.MDN() == null) {
			support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 19, 'N');
			ATLog.d(TAG, "LGUSIMSupport::mdn");
			return;
		}else if(this.loadSupportCache()) {
			ATLog.d(TAG, "LGUSIMSupport::loadSupportCache");
			support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 19, 'Y');
		}else {
			// The model is uppercased with the default locale, so "ab-100l" becomes "AB-100L" and
			// passes. A model not ending in L answers 'N' with the uppercased model number.
			String modelNo = m_Phone.ModelNo().toUpperCase(Locale.getDefault());
			String FWVer = m_Phone.FWVersion();
			char	ans = 'Y';
			if(modelNo.endsWith("L") == false)
				ans = 'N';

			if(LGUUSIMConnector.isInstalledTsmProxy(m_Context) == false || ans != 'Y') {
				ATLog.d(TAG, "LGUSIMSupport::isInstalledTsmProxy");						
				support.OnResponse(modelNo, FWVer, 19, ans);
				return;
			}else {
				ATLog.d_f(TAG, "OperatorCode[%s]", m_Phone.OperatorCode());
				// The callback is stored before posting, because the request listener answers
				// through m_Support.
				this.m_Support = support;
				// The client is built and connected on the main thread; run itself returns before
				// any answer arrives.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mTsmClient = new TsmClient(m_Context);		
						mTsmClient.setConnectListener(connection);
						mTsmClient.setRequestListener(request);
						mTsmClient.setClientId(m_Constants.GetClientID());
						ATLog.d_f(TAG, "ClientId[%s]", m_Constants.GetClientID());
						mTsmClient.setServerType((m_Constants.IsStaging() ? 2 : 0));
						ATLog.d(TAG, "ServerType::" + m_Constants.IsStaging());
						mTsmClient.setAppKey(m_Constants.GetAPPKey());
						ATLog.d_f(TAG, "AppKey[%s]", "****");
						mTsmClient.setUiccIdEncKey(m_Constants.GetUICCIDEncKey());
						ATLog.d_f(TAG, "UICCIDEncKey[%s]", "****");
						mTsmClient.setIssueType((m_Constants.IsStaging() ? 1 : 0));
						mTsmClient.connectToService();					
					}
				});
			}
		}
	}
}
