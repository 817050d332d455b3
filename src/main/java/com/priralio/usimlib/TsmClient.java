package com.priralio.usimlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.priralio.tsmproxy.ITsmClientService;
import com.priralio.tsmproxy.ITsmClientServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TSM의 Usim API 프록시 서비스에 요청을 보내기 위한 클라이언트 클래스.
 * 프록시 서비스에 바인드한 뒤 각 request 함수로 요청을 보내고,
 * 결과는 등록된 TsmClientRequestListener로 전달된다.
 */
public class TsmClient {
	/** 개발환경 타입 상수 */
	public static final int SERVER_DEVELOPMENT = 2;

	/** 검증환경 타입 상수 */
	public static final int SERVER_VERIFICATION = 1;

	/** 실환경 타입 상수 */
	public static final int SERVER_PRODUCTION = 0;

	/** 발급 타입이 Test Applet임을 나타내는 상수 */
	public static final int ISSUE_TYPE_TEST = 1;

	/** 발급 타입이 Real Applet임을 나타내는 상수 */
	public static final int ISSUE_TYPE_REAL = 0;

	public Context context;

	public ITsmClientService service;

	public int serverType;

	public String serverAddr;

	public int regId;

	public int issueType;

	public String clientId;

	public String packageName;

	public String appKey;

	public String uiccIdEncKey;

	public TsmClientConnectListener connectListener;

	public TsmClientRequestListener requestListener;

	public ITsmClientServiceListener.Stub serviceListener;

	public ServiceConnection serviceConnection;

	public boolean requesting;

	public TsmRequest request;

	/** The request that was started last; a refused request replaces request but not this. */
	public TsmRequest startedRequest;

	public String uiccIdValue;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this TsmClient, so
	 * construction needs a Looper thread, and every listener callback runs on that thread. What
	 * codes 1, 2 and 3 mean is set by the binder stub below: service connected, progress, and
	 * request stopped.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				if(null != connectListener) {
					connectListener.onServiceConnected();
				}
				break;
			case 2:
				requestListener.onProgressChanged((JSONObject) msg.obj);
				break;
			case 3:
				if(null != requestListener) {
					TsmResponse response = (TsmResponse) msg.obj;
					TsmUtil.logDebug("UsimLib", "mReq = " + startedRequest + ", res = " + response);
					// The uiccid from a uiccId response is cached in uiccIdValue. A missing
					// "uiccid" key is only logged, and the listener is still notified.
					if(startedRequest.getType() == TsmRequest.T_uiccId) {
						try {
							uiccIdValue = response.getString("uiccid");
						} catch (JSONException e) {
							TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, handleMessage", e);
						}
					}

					// The flag is cleared before the listener runs, so onRequestStopped may start
					// the next request. sendRequest would throw while the flag is still true.
					requesting = false;
					requestListener.onRequestStopped(startedRequest, response);
				}
				break;
			}
		}
	} ;

	/**
	 * TsmClient 클래스의 생성자.<br>
	 * 생성자에서 Usim API 프록시 서비스를 연결할 ServiceConnection 인스턴스를 만든다.
	 *
	 * @param context Android Context
	 */
	public TsmClient(Context context) {
		this.context = context;

		packageName = this.context.getPackageName();
		TsmUtil.logDebug("UsimLib", "pkgName: " + packageName);
		// These callbacks arrive on binder threads, so each one only posts a message to the
		// handler. Progress is wrapped as {"progress", "msg"} JSON.
		serviceListener = new ITsmClientServiceListener.Stub() {
			@Override
			public void onSEServiceConnected() throws RemoteException {
				handler.sendMessage(handler.obtainMessage(1));
			}

			@Override
			public void onProgressChanged(String progress, String message) throws RemoteException {
				TsmUtil.logDebug("UsimLib", "onProgressChanged");
				try {
					JSONObject msg = new JSONObject();
					msg.put("progress", progress);
					msg.put("msg", message);
					handler.sendMessage(handler.obtainMessage(2, msg));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestStopped(TsmResponse res) throws RemoteException {
				handler.sendMessage(handler.obtainMessage(3, res));
			}
		} ;

		// The connect listener is not called from here. It is called when the service later calls
		// onSEServiceConnected (message 1).
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder ibinder) {
				service = ITsmClientService.Stub.asInterface(ibinder);
				try {
					// regId identifies this client in every later service call. serverType is
					// pushed right after registration, so a type set before connecting still takes
					// effect.
					regId = service.registerClient(serviceListener);
					service.setServerType(regId, serverType);
					TsmUtil.logDebug("UsimLib", "mRegId: " + regId);
				} catch (RemoteException e) {
					TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, onServiceConnected", e);
				}
				TsmUtil.logDebug("UsimLib", "service onServiceConnected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Once service is null, every request method throws IllegalStateException until
				// the next onServiceConnected.
				service = null;
				TsmUtil.logDebug("UsimLib", "service onServiceDisconnected");
			}

		} ;
	}

	/**
	 * Usim API 프록시 서비스를 연결.
	 */
	public void connectToService() {
		Intent i = new Intent();
		// The binding uses an explicit component plus an action, so only that package's service is
		// bound.
		i.setClassName("com.priralio.tsmproxy",
				"com.priralio.tsmproxy.TsmClientService");
		i.setAction("com.priralio.tsmproxy.ITsmClientService");

		// A true result only means binding started. service is assigned later, in
		// onServiceConnected, so request methods called in between throw IllegalStateException.
		if(context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE))
			TsmUtil.logDebug("UsimLib", "bindService successful");
		else
			TsmUtil.logDebug("UsimLib", "bindService fail");
	}

	/**
	 * Usim API 프록시 서비스와의 연결을 해제
	 */
	public void disconnectFromService() {
		// This is a no-op when not connected. regId is unregistered before unbinding, while the
		// binder can still be called.
		if(null == service)
			return;

		try {
			TsmUtil.logError("UsumLib", "TsmClient, unregsiterClient: " + regId);
			service.unregisterClient(regId);
		} catch (RemoteException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, disconnectFromService", e);
		}

		try {
			// unbindService throws IllegalArgumentException for a connection that is not bound.
			// Any exception is ignored here, so the fields below are still cleared.
			context.unbindService(serviceConnection);
		} catch(Exception e) {
		}

		request = null;
		service = null;
	}

	/**
	 * 요청이 끝났을 때 호출하는 콜백을 등록.
	 *
	 * @param listener 콜백 Interface, requestAppletInfo()과 같은 API 함수를 호출했을 때
	 * 결과 값이 오면 이 콜백이 호출된다.
	 *
	 */
	public void setRequestListener(TsmClientRequestListener listener) {
		requestListener = listener;
	}

	/**
	 * Usim API 프록시 서비스에 접속되었을 때 호출하는 콜백을 등록.
	 *
	 * @param listener 콜백 Interface
	 */
	public void setConnectListener(TsmClientConnectListener listener) {
		connectListener = listener;
	}

	/**
	 * 진행 중인 요청을 강제 종료할 때 호출.
	 */
	public void stopRequest() {
		if(null == service)
			return;

		try {
			service.stopRequest(regId);
		} catch (RemoteException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, stopRequest", e);
		}
	}

	/**
	 * Usim API 프록시 서비스에서 연결하는 서버의 type(운영환경, 검증환경, 개발환경)을
	 * 설정(or 변경) 하는 함수.
	 *
	 * @param type 서버 타입. 0은 운영서버, 1은 검증서버, 2는 개발서버.<br>
	 * SERVER_PRODUCTION, SERVER_VERIFICATION, SERVER_DEVELOPMENT 상수를 사용하면 된다.
	 */
	public void setServerType(int type) {
		// The value is stored before the connection check, so a type set before connecting is sent
		// in onServiceConnected.
		serverType = type;

		if(null == service)
			return;

		try {
			service.setServerType(regId, serverType);
		} catch (RemoteException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, setServerType", e);
		}
	}

	/**
	 * Usim API 프록시 서비스에서 연결하는 서버의 주소를 설정하는 함수.
	 *
	 * @param addr 서버 주소
	 */
	public void setServerAddr(String addr) {
		// When not connected, the address is only stored.
		serverAddr = addr;

		if(null == service)
			return;

		try {
			service.setServerAddr(regId, serverAddr);
		} catch (RemoteException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, setServerAddr", e);
		}
	}

	/**
	 * 요청의 tsm_agent 값에 들어가는 client id를 설정(or 변경)하는 함수.
	 *
	 * @param id 부여받은 client id
	 */
	public void setClientId(String id) {
		clientId = id;
	}

	/**
	 * 요청에 들어가는 App Key를 설정(or 변경)하는 함수.
	 *
	 * @param key 부여받은 App key
	 */
	public void setAppKey(String key) {
		appKey = key;
	}

	/**
	 * 요청의 uiccid_key 값으로 보낼 문자열을 설정하는 함수.
	 *
	 * @param encStr uiccid_key 설정을 위한 문자열
	 */
	public void setUiccIdEncKey(String encStr) {
		uiccIdEncKey = encStr;
	}

	/**
	 * Test Applet 발급 속성을 설정하는 API.<br>
	 * 1로 설정하면 Test Applet을 발급함.<br>
	 * 0과 1 이외의 값은 무시됨<br>
	 * 설정할 때는 ISSUE_TYPE_TEST, ISSUE_TYPE_REAL을 사용하면 됨
	 *
	 * @param type 발급타입 설정값. Test Applet일 경우 TsmClient.ISSUE_TYPE_TEST,
	 * Real Applet일 경우 TsmClient.ISSUE_TYPE_REAL.
	 */
	public void setIssueType(int type) {
		// Values other than 0 and 1 keep the previous issueType. The default is 0, so requests
		// carry isTest "N" unless this is set to 1.
		if(type != 0 && type != 1)
			return;

		issueType = type;
	}

	/**
	 * 단말의 전화번호와 함께 해당 사용자가 MNO 사용자 인지 확인 요청.
	 * ssn과 ci 중 하나만 넘겨야 하며, 둘 다 넘기면 요청하지 않는다.
	 *
	 * @param ssn 생년월일 및 성별
	 * @param ci Base64 형식의 String
	 */
	public void requestIsMnoUser(String ssn, String ci) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		// When both ssn and ci are non-empty, the method returns without sending anything, and no
		// listener is called.
		if(ssn != null && !ssn.isEmpty() && ci != null && !ci.isEmpty())
			return ;

		request = new TsmRequest(TsmRequest.T_isMnoUser);
		try {
			putAgentInfo();
			request.put("ctn", getPhoneNumber());
			// A non-null ssn is sent as birth_gender, even if it is empty. Otherwise ci is sent.
			if(ssn != null)
				request.put("birth_gender", ssn);
			else
				request.put("ci", ci);
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindIsMnoUser", e);
		}
	}

	/**
	 * 단말에 설치된 USIM 카드의 uiccid를 요청하는 함수.
	 */
	public void requestUiccId() {
		if(null == service)
			throw new IllegalStateException("service not connected");

		// The response for this type also fills uiccIdValue in the handler.
		request = new TsmRequest(TsmRequest.T_uiccId);
		try {
			putAgentInfo();
			request.put("ctn", getPhoneNumber());
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindUiccId", e);
		}
	}

	/**
	 * 단말에 설치된 USIM 카드의 정보를 요청하는 함수.
	 */
	public void requestUsimInfo() {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_usimInfo);
		try {
			putAgentInfo();
			request.put("ctn", getPhoneNumber());
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindUsimInfo", e);
		}
	}

	/**
	 * Applet을 발급하는 함수.
	 *
	 * @param aid 발급받을 Applet의 AID
	 */
	public void requestIssueApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_issueApplet);
		try {
			// The applet-operation requests below all share putAppletParams and differ only in
			// applet_run_type and extra fields. They catch only JSONException, so the
			// RuntimeException from sendRequest reaches the caller. The catch (Exception) methods
			// instead log it.
			putAppletParams(aid);

			request.put("applet_run_type", "INSTALL");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestInstallApplet", e);
		}
	}

	/**
	 * 해당 Applet의 버전 정보를 요청하는 함수.
	 *
	 * @param aid 버전을 알려고 하는 Applet의 AID
	 */
	public void requestAppletVersion(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_appletVersion);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());
			request.put("aid", aid);
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindAppletVersion", e);
		}
	}

	/**
	 * 해당 Applet의 정보를 요청하는 함수.
	 *
	 * @param aid 정보를 알려고 하는 Applet의 AID
	 */
	public void requestAppletInfo(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_appletInfo);
		try {
			putAgentInfo();

			request.put("aid", aid);
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindAppletInfo", e);
		}
	}

	/**
	 * 현재 단말에 발급된 Applet List를 요청하는 함수.
	 */
	public void requestIssuedList() {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_issuedList);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestListApplets", e);
		}
	}

	/**
	 * 해당 Applet의 상태를 요청하는 함수.
	 *
	 * @param aid 상태를 요청하고자 하는 Applet의 AID
	 */
	public void requestAppletStatus(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_appletStatus);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());
			request.put("aid", aid);
			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestFindAppletStatus", e);
		}
	}

	/**
	 * 해당 Applet을 삭제하는 함수.
	 *
	 * @param aid 삭제하고자 하는 Applet의 AID
	 */
	public void requestDeleteApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_deleteApplet);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "DELETE");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestDeleteApplet", e);
		}
	}

	/**
	 * 해당 Applet을 Lock하고자 하는 경우 요청하는 함수.
	 *
	 * @param aid Lock 하고자 하는 Applet의 AID
	 */
	public void requestLockApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_lockApplet);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "LOCK");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestLockApplet", e);
		}
	}

	/**
	 * 해당 Applet을 Unlock하고자 하는 경우 요청하는 함수.
	 *
	 * @param aid Unlock 하고자 하는 Applet의 AID
	 */
	public void requestUnlockApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_unlockApplet);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "UNLOCK");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestUnlockApplet", e);
		}
	}

	/**
	 * 해당 Applet을 Enable하고자 하는 경우 요청하는 함수.
	 *
	 * @param aid Enable하고자 하는 Applet의 AID
	 */
	public void requestEnableApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_enableApplet);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "ENABLE");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestEnableApplet", e);
		}
	}

	/**
	 * 해당 Applet을 Block하고자 하는 경우 요청하는 함수.
	 *
	 * @param aid Block하고자 하는 Applet의 AID
	 */
	public void requestBlockApplet(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_blockApplet);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "BLOCKING");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestBlockApplet", e);
		}
	}

	/**
	 * 교통카드 Applet을 Lock하고자 하는 경우 요청하는 함수.
	 *
	 * @param aid Lock 하고자 하는 Applet의 AID
	 */
	public void requestLockTransportCard(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_lockTransportCard);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "LOCKTRANS");
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestLockTransportCard", e);
		}
	}

	/**
	 * 해당 Applet의 설정(DF)을 요청하는 함수.
	 *
	 * @param aid 대상 Applet의 AID
	 * @param otaBody ota_body로 보낼 설정 값
	 */
	public void requestSetConfigDF(String aid, JSONObject otaBody) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_setConfigDf);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "SETCONFIGDF");
			request.put("ota_body", otaBody);
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestSetConfigDF", e);
		}
	}

	/**
	 * 해당 Applet을 신용카드 Maincard로 설정하는 함수.
	 *
	 * @param aid 대상 Applet의 AID
	 * @param appletVer 대상 Applet의 버전
	 */
	public void requestSetCreditMainCard(String aid, String appletVer) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_setCreditMaincard);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "SETCREDITMAINCARD");
			request.put("applet_ver", appletVer);
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestSetCreditMainCard", e);
		}
	}

	/**
	 * 해당 Applet의 PPSE 설정을 요청하는 함수.
	 *
	 * @param aid 대상 Applet의 AID
	 * @param appletVer 대상 Applet의 버전
	 */
	public void requestSetPPSE(String aid, String appletVer) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_setPpse);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "SETPPSE");
			request.put("applet_ver", appletVer);
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestSetPPSE", e);
		}
	}

	/**
	 * 해당 Applet을 교통카드 Maincard로 설정하는 함수.
	 *
	 * @param aid 대상 Applet의 AID
	 * @param appletVer 대상 Applet의 버전
	 */
	public void requestSetTransportMainCard(String aid, String appletVer) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_setTransportMaincard);
		try {
			putAppletParams(aid);

			request.put("applet_run_type", "SETTRANSMAINCARD");
			request.put("applet_ver", appletVer);
			sendRequest(request);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestSetTransportMainCard", e);
		}
	}

	/**
	 * Applet의 Perso를 등록하는 함수.
	 *
	 * @param aid 대상 Applet의 AID
	 */
	public void requestRegisterPerso(String aid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_registerPerso);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());
			request.put("aid", aid);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestRegisterPerso", e);
		}
	}

	/**
	 * 발급 가능한 신용카드 Applet 목록을 요청하는 함수.
	 *
	 * @param partnerCode 목록을 알고자 하는 partner code
	 */
	public void requestCreditCardList(String partnerCode) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_creditCardList);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());
			request.put("partner_code", partnerCode);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestListCreditCards", e);
		}
	}

	/**
	 * 발급 가능한 교통카드 Applet 목록을 요청하는 함수.
	 *
	 * @param transType 교통카드 종류
	 * @param partnerCode 목록을 알고자 하는 partner code
	 */
	public void requestTransportCardList(String transType, String partnerCode) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_transportCardList);
		try {
			putAgentInfo();
			request.put("uiccid", getUiccId());
			request.put("trans_type", transType);
			request.put("partner_code", partnerCode);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestListTransportCards", e);
		}
	}

	/**
	 * 사업자(SP) 정보를 요청하는 함수.
	 *
	 * @param partnerCode 정보를 알고자 하는 partner code
	 */
	public void requestWalletSpInfo(String partnerCode) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_spInfo);
		try {
			// Wallet requests use the base agent info, which carries no isTest field.
			putAgentInfoBase();
			request.put("partner_code", partnerCode);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestWalletSpInfo", e);
		}
	}

	/**
	 * 설치 가능한 Applet(서비스/앱카드 서비스) List를 요청하는 함수.
	 *
	 * @param partnerCode Applet List를 알고자 하는 partner code
	 * @param serviceType Applet List의 서비스 타입
	 * @param svcStatus Applet 상태
	 * @param testyn 테스트 Applet 여부
	 */
	public void requestWalletServiceList(String partnerCode, String serviceType, String svcStatus, boolean testyn) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_serviceList);
		try {
			putAgentInfoBase();
			// Of the wallet requests, only serviceList adds uiccid.
			request.put("uiccid", getUiccId());
			request.put("partner_code", partnerCode);
			request.put("service_type", serviceType);
			request.put("svc_status", svcStatus);
			// The boolean is sent as "Y" or "N", matching isTest.
			if(testyn)
				request.put("test_yn", "Y");
			else
				request.put("test_yn", "N");

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestWalletServiceList", e);
		}
	}

	/**
	 * Applet(서비스/앱카드 서비스) 설치 정보를 요청하는 함수.
	 *
	 * @param partnerCode Applet 리스트 받을 때 사용했던 partner_code
	 * @param serviceAid 자세한 정보를 요청하고자 하는 Applet의 AID
	 */
	public void requestWalletServiceAppInstallInfo(String partnerCode, String serviceAid) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_appInstallInfo);
		try {
			putAgentInfoBase();
			request.put("partner_code", partnerCode);
			request.put("service_aid", serviceAid);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestWalletServiceAppInstallInfo", e);
		}
	}

	/**
	 * Applet(서비스/앱카드 서비스) 이미지를 요청하는 함수.
	 *
	 * @param partnerCode Applet 리스트 받을 때 사용했던 partner_code
	 * @param serviceAid 이미지를 요청하고자 하는 Applet의 AID
	 * @param imageSize 요청할 이미지 사이즈
	 */
	public void requestWalletServiceImage(String partnerCode, String serviceAid, String imageSize) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_image);
		try {
			putAgentInfoBase();
			request.put("partner_code", partnerCode);
			request.put("service_aid", serviceAid);
			request.put("image_size", imageSize);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestWalletServiceImage", e);
		}
	}

	/**
	 * Banner 정보를 요청하는 함수.
	 *
	 * @param partnerCode Banner 정보를 알고자 하는 partner code
	 * @param serviceType Banner 정보를 알고자 하는 서비스 타입
	 */
	public void requestWalletBanner(String partnerCode, String serviceType) {
		if(null == service)
			throw new IllegalStateException("service not connected");

		request = new TsmRequest(TsmRequest.T_banner);
		try {
			putAgentInfoBase();
			request.put("partner_code", partnerCode);
			request.put("service_type", serviceType);

			sendRequest(request);
		} catch (Exception e) {
			TsmUtil.logErrorWithThrowable("UsumLib", "TsmClient, requestWalletBanner", e);
		}
	}

	/**
	 * Only one request may be in flight. requesting is set before startRequest and is cleared only
	 * when message 3 (request stopped) is handled. Calling again before that throws.
	 */
	public final void sendRequest(TsmRequest req) {
		if(true == requesting)
			throw new RuntimeException("A Task did not stopped, call stopRequest() first.");

		try {
			requesting = true;
			startedRequest = req;
			service.startRequest(regId, req);
		} catch (RemoteException e) {
			TsmUtil.logErrorWithThrowable("UsimLib", "TsmClient, startRequest", e);
		}
	}

	/** 단말의 전화번호를 국내 형식(0으로 시작)으로 돌려준다. 없으면 null. */
	public String getPhoneNumber() {
		// getLine1Number can return null or "" when the SIM holds no number. Both cases give null.
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tMgr.getLine1Number();
		if(phoneNumber == null)
			return null;
		if(phoneNumber.equals(""))
			return null;

		// An international prefix becomes a leading 0, for example "+821012345678" becomes
		// "01012345678".
		phoneNumber = phoneNumber.replaceFirst("\\+82", "0");
		// A number stored without any prefix gets a 0, for example "1012345678" becomes
		// "01012345678".
		if(phoneNumber.startsWith("1"))
			phoneNumber = "0" + phoneNumber;

		return phoneNumber;
	}

	/** SIM 시리얼 번호를 uiccid로 쓰며, 끝이 F로 끝나지 않으면 F를 붙인다. */
	public String getUiccId() {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A trailing F is added unless one is already present in either case, for example "1234"
		// becomes "1234F" and "1234f" stays as it is.
		String uiccid = tMgr.getSimSerialNumber();
		if(!uiccid.endsWith("F") && !uiccid.endsWith("f"))
			uiccid += "F";
		return uiccid;
	}

	public void putAppletParams(String aid) throws JSONException {
		// The tsm_agent format is "PHONE;clientId;packageName;appKey", for example
		// "PHONE;C1;com.example.app;K". Fields that were never set appear as the text "null".
		request.put("tsm_agent", "PHONE;" + clientId + ";" + packageName + ";" + appKey);
		request.put("package_name", packageName);
		request.put("app_key", appKey);
		request.put("uiccid", getUiccId());
		request.put("uiccid_key", uiccIdEncKey);
		// When aid is null, the "aid" key is left out entirely.
		if(aid != null)
			request.put("aid", aid);
		// Only issueType 1 marks the request as a test issue.
		if(issueType == 1)
			request.put("isTest", "Y");
		else
			request.put("isTest", "N");
	}

	/**
	 * Unlike putAppletParams, this omits package_name, app_key and uiccid. Callers add uiccid or
	 * ctn themselves.
	 */
	public void putAgentInfo() throws JSONException {
		request.put("tsm_agent", "PHONE;" + clientId + ";" + packageName + ";" + appKey);
		request.put("uiccid_key", uiccIdEncKey);
		if(issueType == 1)
			request.put("isTest", "Y");
		else
			request.put("isTest", "N");
	}

	/**
	 * This is the same as putAgentInfo without isTest. It is used by the wallet requests.
	 */
	public void putAgentInfoBase() throws JSONException {
		request.put("tsm_agent", "PHONE;" + clientId + ";" + packageName + ";" + appKey);
		request.put("uiccid_key", uiccIdEncKey);
	}
}
