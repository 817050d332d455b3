/*
 * Each public operation picks a UspCodeEnum and calls session; the two membership operations first
 * build a membership JSON. session opens the session, records the tid in the registered tid
 * listener, and runs the script command by command on the card. It then posts the answers and
 * turns the server's verdict into an OtaResult. The state shared by all callers is the singleton's
 * staging flag and its listener trio. A worker must register its listener trio through
 * setOnWorkerListener before calling and clear it afterwards.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.UspCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Client of the OTA server. One operation is one session: the server opens it for an op code
 * (UspCodeEnum) and hands out a transaction id and a script of command APDUs; the script runs on
 * the card through the given smart card; the card's answers go back, and the server carries out
 * the operation on the card and answers SUCCESS or FAIL. Progress goes to the worker's listener
 * as "0".."90" while the session runs; its end is the worker's result alone, since a client such
 * as SKTUSIMConnector takes an issue's "100" as a cue to query the perso status again. Errors:
 * STOtaProcException with the server's code, or "802" when the card does not answer.
 */
public class OTAManager {
	public static final String OTA_URL = "https://core.usp.sktelecom.com:1443/v1/ota";
	/**
	 * Code given to STOtaProcException when the card cannot be connected or a command gets no
	 * answer; server errors carry the server's own code instead.
	 */
	public static final String CARD_NO_RESPONSE = "802";

	public static OTAManager instance = null;

	public Context m_oContext = null;
	/**
	 * Sent as staging_yn in every session-open request; stays "N" unless setStagingYn changes it.
	 */
	public String m_strStagingYn = "N";
	public APITypeCode m_oApiType = null;
	public AbstractWorker.OnWorkerListener m_onListener = null;
	public AbstractWorker.OnTidListener m_tidListener = null;

	/**
	 * Created with the first caller's context; later contexts are ignored, so the listener fields
	 * are shared by every caller of the singleton.
	 */
	public static synchronized OTAManager getInstance(Context context) {
		if (instance == null) {
			instance = new OTAManager(context);
		}
		return instance;
	}

	public OTAManager(Context context) {
		this.m_oContext = context;
	}

	public String getStagingYn() {
		return m_strStagingYn;
	}

	public void setStagingYn(String stagingYn) {
		this.m_strStagingYn = stagingYn;
	}

	/** The worker whose session runs next; (null, null, null) detaches it. */
	public void setOnWorkerListener(APITypeCode apiType, AbstractWorker.OnWorkerListener listener, AbstractWorker.OnTidListener tidListener) {
		this.m_oApiType = apiType;
		this.m_onListener = listener;
		this.m_tidListener = tidListener;
	}

	public OtaResult requestIssueApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.INSTALL, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult requestDeleteApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.DELETE, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult lockApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.LOCK, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult unlockApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.UNLOCK, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult enableApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.ENABLE, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult blockingApplet(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.BLOCKING, sc, iccid, stId, compId, aid, version, null);
	}

	public OtaResult setPPSE(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return session(UspCodeEnum.SETPPSE, sc, iccid, stId, compId, aid, version, null);
	}

	/**
	 * A null data or any failure while building the object ends as a codeless STOtaProcException
	 * before any request is sent.
	 */
	public OtaResult requestIsuueMembership(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version, MembershipIssueData data) throws STOtaProcException {
		JSONObject membership = new JSONObject();
		try {
			membership.put("ptcode", data.getPtcode()).put("fsercode", data.getFsercode()).put("trackinfo", data.getTrackinfo());
		} catch (Exception e) {
			throw new STOtaProcException("***** invalid membership");
		}
		return session(UspCodeEnum.MEMBERSHIP_ISSUE, sc, iccid, stId, compId, aid, version, membership);
	}

	public OtaResult requestDeleteMembership(AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version, byte partner) throws STOtaProcException {
		JSONObject membership = new JSONObject();
		try {
			// The partner byte is sent as the string Util.getHexChar makes of it, the same form
			// dumpToLogcat prints.
			membership.put("ptcode", Util.getHexChar(partner));
		} catch (Exception e) {
			throw new STOtaProcException("***** invalid membership");
		}
		return session(UspCodeEnum.MEMBERSHIP_DELETE, sc, iccid, stId, compId, aid, version, membership);
	}

	private void dispatch(String status, String message) {
		// With no worker registered, progress is dropped and the session still runs.
		if (m_onListener != null) {
			m_onListener.onDispatchFromWorker(m_oApiType, status, message);
		}
	}

	private OtaResult session(UspCodeEnum op, AbstractSmartcard sc, String iccid, String stId, String compId, String aid, String version, JSONObject membership) throws STOtaProcException {
		LOG.info(">> session() %s %s", op, aid);
		try {
			// First progress step carries the op code; "10" with the tid follows once the server
			// has opened the session.
			dispatch("0", op.getCode());
			JSONObject request = new JSONObject();
			request.put("op", op.getCode());
			request.put("iccid", iccid);
			request.put("st_id", stId);
			request.put("comp_id", compId);
			request.put("aid", aid);
			// putOpt leaves out null values, so operations without a version or membership send no
			// such keys.
			request.putOpt("version", version);
			request.putOpt("membership", membership);
			request.put("staging_yn", m_strStagingYn);
			// USPManager.body throws ServerError on a header code other than "000" and returns
			// null when the answer has no body; getString on that null fails and ends as a
			// codeless STOtaProcException.
			JSONObject opened = USPManager.body(USPManager.post(OTA_URL + "/session", request), "OTA");
			String tid = opened.getString("tid");
			// The tid is recorded before the card is touched, so the worker can report it even
			// when the script or the result post fails later.
			if (m_tidListener != null) {
				m_tidListener.setTidToListener(tid);
			}
			dispatch("10", tid);

			JSONArray script = opened.getJSONArray("script");
			JSONArray answers = new JSONArray();
			// Checked outside the try/finally so disconnect runs only after a successful connect;
			// a connect result of zero or less counts as no card.
			if (sc == null || sc.connect() <= 0) {
				throw new STOtaProcException("***** card no response", CARD_NO_RESPONSE);
			}
			try {
				// An empty script sends nothing, reports no step past "10", and still posts an
				// empty answers array.
				for (int i = 0; i < script.length(); i++) {
					// Commands run in script order; each answer is stored as hex at the same index
					// as its command.
					byte[] answer = sc.transmit(BinaryUtil.parseHexString(script.getString(i)));
					if (answer == null) {
						throw new STOtaProcException("***** card no response", CARD_NO_RESPONSE);
					}
					answers.put(BinaryUtil.toHexString(answer));
					// Integer division spreads 80 points over the script: three commands report
					// 36, 63 and 90, so the last command of a non-empty script reports 90.
					dispatch(String.valueOf(10 + 80 * (i + 1) / script.length()), tid);
				}
			} finally {
				// Runs also when a transmit throws or returns null, so the card is released on
				// every path after a successful connect.
				sc.disconnect();
			}

			JSONObject result = new JSONObject().put("tid", tid).put("answers", answers);
			JSONObject closed = USPManager.body(USPManager.post(OTA_URL + "/result", result), "OTA");
			// Anything other than exactly "SUCCESS", including a missing field, for which
			// optString gives "", yields fail=true; the tid is returned either way.
			return new OtaResult(tid, !"SUCCESS".equals(closed.optString("result")));
		} catch (STOtaProcException e) {
			// Rethrown unchanged so the generic catch below cannot replace its code, such as
			// "802".
			throw e;
		} catch (USPManager.ServerError e) {
			// Keeps the server's result code, which is null when the answer's header lacks one.
			throw new STOtaProcException(e.getMessage(), e.code);
		} catch (Exception e) {
			// Network, JSON and other failures end here and carry no error code.
			LOG.error(e);
			throw new STOtaProcException("***** ota interaction fail : " + e.getMessage());
		}
	}
}
