/*
 * Each public method sends one request through request(). request() always adds st_id and
 * staging_yn, adds whichever of iccid, pkg_name, comp_id and the method's own key are non-null,
 * posts to USP_URL plus a path, and returns the answer body. The method then copies chosen body
 * fields into a result object. post and body are static and are also used by OTAManager, so both
 * servers share the transport and the header check. The only instance state is the singleton's
 * context and staging flag.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IVersion;
import com.veltavio.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.cymetor.utils.LOG;

/**
 * Client of the USP (SEMS) server: applet life cycle, versions and info, USIM info, the second perso
 * result, the telco user check and the package rights (NRMS). Every request is a JSON POST whose
 * answer is {"header":{"result_code","result_msg"},"body":{..}}; a result code other than "000"
 * becomes STUspProcException(result_msg, result_code).
 */
public class USPManager {
	public static final String USP_URL = "https://core.usp.sktelecom.com:1443/v1/usp";
	public static final String RESULT_OK = "000";
	/**
	 * Milliseconds, set separately as the connect timeout and the read timeout of each request.
	 */
	public static final int TIMEOUT = 30000;

	public static USPManager instance = null;

	public Context m_oContext = null;
	/**
	 * Sent as staging_yn in every request; stays "N" unless setStagingYn changes it.
	 */
	public String m_strStagingYn = "N";

	/** A server answer: only its body is read. */
	public static class Response<T> {
		public T body = null;

		public Response(T body) {
			this.body = body;
		}

		public T getBody() {
			return body;
		}
	}

	/**
	 * Created with the first caller's context; later contexts are ignored.
	 */
	public static synchronized USPManager getInstance(Context context) {
		if (instance == null) {
			instance = new USPManager(context);
		}
		return instance;
	}

	public USPManager(Context context) {
		this.m_oContext = context;
	}

	public String getStagingYn() {
		return m_strStagingYn;
	}

	public void setStagingYn(String stagingYn) {
		this.m_strStagingYn = stagingYn;
	}

	public IVersion.Response getAppletCapVersion(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException {
		return version("/applet/capversion", stId, iccid, pkgName, compId, aid);
	}

	public IVersion.Response getAppletVersion(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException {
		return version("/applet/version", stId, iccid, pkgName, compId, aid);
	}

	private IVersion.Response version(String path, String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException {
		JSONObject body = request(path, stId, iccid, pkgName, compId, "aid", aid);
		IVersion.Body version = new IVersion.Body();
		// A missing field gives null rather than "".
		version.installableAppletVersion = body.optString("installable_version", null);
		version.installedAppletVersion = body.optString("installed_version", null);
		return new IVersion.Response(version);
	}

	public Response<STAppletStatus> getAppletLifeCycle(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException {
		JSONObject body = request("/applet/lifecycle", stId, iccid, pkgName, compId, "aid", aid);
		// The life-cycle string is passed through as the server sent it, null when absent.
		return new Response<STAppletStatus>(new STAppletStatus(body.optString("applet_life_cycle", null)));
	}

	public Response<STAppletDetailInfo> getAppletInfo(String stId, String pkgName, String compId, String aid) throws STUspProcException {
		// No iccid here, so request leaves that key out.
		JSONObject body = request("/applet/info", stId, null, pkgName, compId, "aid", aid);
		STAppletDetailInfo info = new STAppletDetailInfo();
		info.aid = body.optString("aid", null);
		info.name = body.optString("name", null);
		info.version = body.optString("version", null);
		info.lifeCycle = body.optString("applet_life_cycle", null);
		return new Response<STAppletDetailInfo>(info);
	}

	public Response<STUsimCardInfo> getUsimInfo(String stId, String pkgName, String compId, String id) throws STUspProcException {
		JSONObject body = request("/usim/info", stId, null, pkgName, compId, "card_id", id);
		STUsimCardInfo info = new STUsimCardInfo();
		info.cardId = body.optString("card_id", null);
		info.cardType = body.optString("card_type", null);
		JSONArray applets = body.optJSONArray("applets");
		// A missing applets array yields an empty array rather than null, so callers and toString
		// can use its length directly.
		info.applets = new String[applets == null ? 0 : applets.length()];
		for (int i = 0; i < info.applets.length; i++) {
			info.applets[i] = applets.optString(i);
		}
		return new Response<STUsimCardInfo>(info);
	}

	/** The server's body, or null when it answered none. */
	public Object postSecondPersoResult(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException {
		return request("/applet/secondperso", stId, iccid, pkgName, compId, "aid", aid);
	}

	public Response<STAuthInfo> authTelcoUser(String stId, String iccid, String pkgName, String compId, String jumin) throws STUspProcException {
		JSONObject body = request("/telco/auth", stId, iccid, pkgName, compId, "jumin", jumin);
		STAuthInfo info = new STAuthInfo();
		info.authYn = body.optString("auth_yn", null);
		// The server's auth_code field is what ends up in resultCode.
		info.resultCode = body.optString("auth_code", null);
		return new Response<STAuthInfo>(info);
	}

	/** NRMS GetPackageAllRight: the components (with package names), AIDs and partners this app may use. */
	public JSONObject getPackageAllRight(String stId, String pkgName) throws STUspProcException {
		// With comp_id and the extra key null, the request carries only st_id, pkg_name and
		// staging_yn.
		return request("/nrms/rights", stId, null, pkgName, null, null, null);
	}

	private JSONObject request(String path, String stId, String iccid, String pkgName, String compId, String key, String value) throws STUspProcException {
		try {
			JSONObject request = new JSONObject();
			request.put("st_id", stId);
			// putOpt skips null values, so one builder serves calls with or without an iccid,
			// package name or comp id.
			request.putOpt("iccid", iccid);
			request.putOpt("pkg_name", pkgName);
			request.putOpt("comp_id", compId);
			// A null key means no extra field, as for getPackageAllRight.
			if (key != null) {
				request.putOpt(key, value);
			}
			request.put("staging_yn", m_strStagingYn);
			JSONObject body = body(post(USP_URL + path, request), "USP");
			if (body == null) {
				// Even a "000" answer fails here when it has no body, with the code "unknown".
				throw new STUspProcException("***** usp body is empty", "unknown");
			}
			return body;
		} catch (STUspProcException e) {
			// Rethrown unchanged so the generic catch below does not wrap it again.
			throw e;
		} catch (ServerError e) {
			// Keeps the server's result code, which may be null when the header lacked one.
			throw new STUspProcException(e.getMessage(), e.code);
		} catch (Exception e) {
			// Network and JSON failures end here and carry no error code.
			LOG.error(e);
			throw new STUspProcException("***** usp interaction fail : " + e.getMessage());
		}
	}

	/** A header result code other than "000". */
	public static class ServerError extends Exception {
		private static final long serialVersionUID = 1L;
		public final String code;

		public ServerError(String message, String code) {
			super(message);
			this.code = code;
		}
	}

	/** The body of an answer, after its header has been checked. */
	public static JSONObject body(JSONObject response, String server) throws ServerError {
		// Example: {"header":{"result_code":"101","result_msg":"no applet"}} with server "USP"
		// throws ServerError("***** USP error : no applet", "101"). A missing header gives code
		// null and an empty message tail.
		JSONObject header = response.optJSONObject("header");
		String code = header == null ? null : header.optString("result_code", null);
		if (!RESULT_OK.equals(code)) {
			throw new ServerError("***** " + server + " error : " + (header == null ? "" : header.optString("result_msg")), code);
		}
		// May be null when the answer has no body; each caller decides what that means.
		return response.optJSONObject("body");
	}

	/** POSTs one JSON request to the URL (through the ServerUrl setting) and reads the JSON answer. */
	public static JSONObject post(String url, JSONObject request) throws Exception {
		LOG.info("++ request : [%s]", url);
		// The URL passes through ServerUrl.of before the connection is opened.
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.of(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			// Closing the stream finishes the request body before getResponseCode waits for the
			// answer.
			out.close();
			// At status 400 or above the error stream is read, so an error answer's JSON header
			// can still be checked. If that stream is null, the text stays empty and new
			// JSONObject("") throws, which callers report as an interaction failure.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads until read returns -1 at end of stream.
			for (int n; in != null && (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			String text = buffer.toString("UTF-8");
			LOG.info("++ response : [%s]", text);
			return new JSONObject(text);
		} finally {
			// Disconnects on every path, including a failed write or parse.
			connection.disconnect();
		}
	}
}
