/*
 * Asks a remote service whether the device's USIM is supported and reports the outcome to an
 * ISupportMediaCallback as 'Y', 'N', '\0' or 'E', together with the phone's model number and
 * firmware version. run first checks the MDN and a local support cache. Only when both checks pass
 * does it encrypt the MDN and hand it to RequestAuth, which stores the callback in m_Support and
 * sends an HTTP GET with this object as the response handler. The reply arrives in OnResponse or
 * OnError, which report through m_Support and log m_Url, so RequestAuth must set both before
 * sending. Only a 'Y' answer is written to the cache.
 */
package com.veltavio.secure.usimskt;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.http.client.agent.JSONAgent;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.impl.ATSupport;
import com.veltavio.secure.util.TripleDesAt;
import com.veltavio.util.ServerUrl;
import com.skt.trustzone.sppa.callback.IResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SKTUSIMSupport extends ATSupport implements IResponseCallback {

	/**
	 * NopAgent 조회 URL (MDN, nopAgent, AID 순서)
	 */
	public static final String AGENTURL = "https://core.usp.sktelecom.com:1443/v1/usp/devices/%s/available?nopAgent=%s&aid=%s";
	public static final String NFC_AUTH = "NFC_AUTH";

	/**
	 * Puts the client ID before the package name, not in parameter order; for example ("com.app",
	 * "S1", "C1") gives "SERVER;C1;com.app;NFC_AUTH;S1".
	 */
	public static String GetNopAgent(String packagename, String stid, String clientid) {
		String NopAgent = String.format("SERVER;%s;%s;%s;%s", clientid, packagename, NFC_AUTH, stid);
		return NopAgent;
	}

	/**
	 * Supplies the app key, client ID, STID, AID, timeout and the two keys used to encrypt the
	 * MDN.
	 */
	public ISKTUSIMConstants m_Constants = null;
	/**
	 * Holds the last request URL so the response handlers can log it.
	 */
	public String m_Url = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param constants
	 */
	public SKTUSIMSupport(Context context, ISKTUSIMConstants constants) {
		super(context);
		TAG = "SKTUSIMSupport";
		m_Constants = constants;
	}

	/**
	 * USIM 지원 여부를 서버에 조회합니다. (기본 타임아웃 30000)
	 * 
	 * @param aid
	 *            AID
	 * @param usimMdn
	 *            암호화된 MDN
	 * @param nopAgent
	 *            nopAgent 값
	 * @param callback
	 *            SUPPORT 결과 콜백
	 */
	private final void RequestAuth(String aid, String usimMdn, String nopAgent, ISupportMediaCallback callback) {
		// Uses the fixed timeout value 30000 instead of the one from m_Constants.
		RequestAuth(aid, usimMdn, nopAgent, 30000, callback);
	}

	/**
	 * USIM 지원 여부를 서버에 조회합니다.
	 * 
	 * @param aid
	 *            AID
	 * @param usimMdn
	 *            암호화된 MDN
	 * @param nopAgent
	 *            nopAgent 값
	 * @param timeout
	 *            타임아웃
	 * @param callback
	 *            SUPPORT 결과 콜백
	 */
	private final void RequestAuth(String aid, String usimMdn, String nopAgent, int timeout, ISupportMediaCallback callback) {
		// Must be stored before Send, because OnResponse and OnError report to m_Support rather
		// than to a parameter.
		m_Support = callback;
		JSONAgent agent;
		// AGENTURL is filled in the order MDN, nopAgent, AID; the MDN arriving here is already
		// encrypted by run.
		m_Url = ServerUrl.of(String.format(AGENTURL, usimMdn, nopAgent, aid));
		ATLog.i(TAG, "URL : " + m_Url);
		agent = new JSONAgent(m_Context, m_Url, "GET", timeout);
		agent.AddHeader("TDCProjectkey", m_Constants.GetAPPKey());
		// No body is sent, and passing this routes the reply into OnResponse or OnError.
		agent.Send(null, this);
	}

	/**
	 * Drains the error body only to log it with the response code; whatever the body holds, a
	 * registered callback is told 'E'.
	 */
	@Override
	public void OnError(InputStream p_ins, int p_iResponseCode) {
		if (p_ins != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			String json = null;
			try {
				int next = 0;

				while ((next = p_ins.read()) != -1) {
					baos.write(next);
				}

				json = baos.toString("utf-8");

				ATLog.e_f(TAG, "Error: connection receive data error, ResponseCode : %d\n%s", p_iResponseCode, json);
			} catch (Exception e) {
				ATLog.e_f(TAG, "Error: connection receive data error failed, %s, %s", m_Url, e.getMessage());
			}
		}
		if (m_Support != null) {
			// Reached even when the body is null or could not be read.
			m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'E');
		}
	}

	/**
	 * header.result_code "000" leads to body.result_yn, where "Y" maps to 'Y' and any other value
	 * to 'N'; any other result code maps to '\0'. Read or parse failures, including a missing
	 * header or body key, map to 'E'.
	 */
	@Override
	public void OnResponse(InputStream p_ins) {
		if (p_ins != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			String json = null;
			try {
				int next = 0;

				while ((next = p_ins.read()) != -1) {
					baos.write(next);
				}

				// The body is collected one byte at a time and decoded as UTF-8 before JSON
				// parsing.
				json = baos.toString("utf-8");

				ATLog.i(TAG, "onComplete " + json);
				JSONObject object = new JSONObject(json);

				String result_code = object.getJSONObject("header").getString("result_code");

				if (result_code != null && result_code.equals("000")) {
					String resultYN = object.getJSONObject("body").getString("result_yn");
					ATLog.d(TAG, "OnResponse()::result_yn ->" + resultYN);
					char result = 'N';
					if (resultYN.equals("Y")) {
						result = 'Y';
						// Caching only positive answers lets the next run reply 'Y' without a
						// network call, while 'N' is asked again each time.
						saveSupportCache();
					}

					if (m_Support != null) {
						m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, result);
					}

				} else {
					if (m_Support != null) {
						// '\0' marks a non-"000" code from the server, distinct from the 'E' given
						// for transport or parse failures.
						m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, '\0');
					}
				}
			} catch (JSONException e) {
				ATLog.e_f(TAG, "OnResponse %s, %s", m_Url, e.getMessage());
				ATLog.e(e);
				if (m_Support != null) {
					m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'E');
				}
			} catch (IOException e) {
				ATLog.e_f(TAG, "OnResponse %s, %s", m_Url, e.getMessage());
				ATLog.e(e);
				if (m_Support != null) {
					m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'E');
				}
			} catch (Exception e) {
				ATLog.e_f(TAG, "OnResponse %s, %s", m_Url, e.getMessage());
				ATLog.e(e);
				if (m_Support != null) {
					m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'E');
				}
			}
		}
	}

	/**
	 * The early exits report to the callback parameter directly, since m_Support is only set by
	 * RequestAuth.
	 */
	@Override
	public void run(ISupportMediaCallback callback) {
		String NopAgent = GetNopAgent(m_Context.getPackageName(), m_Constants.GetSTID(), m_Constants.GetClientID());
		String mdn = m_Phone.MDN();
		// A missing MDN ends with 'E' before the cache is consulted, so a cached 'Y' is never
		// returned without an MDN.
		if (mdn == null) {
			callback.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'E');
			return;
		}
		if (loadSupportCache()) {
			callback.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 17, 'Y');
			return;
		}
		// The MDN is encrypted with the two client keys before it is put in the URL.
		mdn = TripleDesAt.encrypt(mdn, m_Constants.GetClientKey1(), m_Constants.GetClientKey2());
		RequestAuth(m_Constants.GetAIDString(), mdn, NopAgent, m_Constants.GetTimeout(), callback);
	}

}
