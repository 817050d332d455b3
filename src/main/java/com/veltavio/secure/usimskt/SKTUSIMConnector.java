/*
 * Drives a USIM applet through the SEIO and Perso library components and exposes it as an
 * ATConnector for APDU exchange. initialize() or initializeStatus() registers both components with
 * one shared callback object. Once Perso reports its service connected, that callback asks for the
 * first perso status and, from the answer, starts the service, issues or deletes the applet, or
 * stops with an error code. Progress and outcome reach the base class through OnProgress,
 * OnLoadStorage, OnError and the connection status, which the initialize methods poll. m_objSEIO
 * must be set by initialize before Connect, Disconnect or transmit run, since each of them
 * dereferences it.
 */
package com.veltavio.secure.usimskt;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.media.impl.ATConnector;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

import java.util.Arrays;

import kr.co.cymetor.utils.BinaryUtil;

public class SKTUSIMConnector extends ATConnector {
	public final static String TAG = "SKTUSIMConnector";
	public final static boolean TEST_USIM = false;

	public static final byte APPLET_LIFE_CYCLE_NONE = 0;
	public static final byte APPLET_LIFE_CYCLE_INSTALLED = 1;
	public static final byte APPLET_LIFE_CYCLE_INITIALIZED = 2;
	public static final byte APPLET_LIFE_CYCLE_PERSONALIZED = 3;

	public static final String SEIO_AGENT_PACKAGE_NAME = "com.cysanix.seio";


	// Perso request types
	public static final byte TYPE_GET_FIRST_PERSO_STATUS = 0x30;
	public static final byte TYPE_REQUEST_ISSUE_APPLET = 0x31;
	public static final byte TYPE_REQUEST_DELETE_APPLET = 0x32;

	// Applet Installation Status
	public final static String NONE = "NONE";
	/**
	 * NONE, INSTALLED and DELETED are compared against the data object of a first-perso-status
	 * result to choose between starting, issuing or stopping.
	 */
	public final static String INSTALLED = "INSTALLED";
	public final static String DELETED = "DELETED";
	// Result or Error Message
	public final static String CONNECTION_FAILED = "ConnectionFailed";
	/**
	 * CONNECTION_FAILED, CLOSE_CONNECTION and the delete messages are texts handed to
	 * OnServiceStop as the error message.
	 */
	public final static String CLOSE_CONNECTION = "CloseConnection";
	public final static String DELETE_APPLET_SUCCESS = "AppletDeleted";
	public final static String DELETE_APPLET_FAILURE = "AppletDeleteFailed";


	/**
	 * Reported when only a status check was asked for (m_bCheckInstalled) and the applet is
	 * absent.
	 */
	public final static String NOT_INSTALLED = "NOT_INSTALLED";
	/**
	 * Disconnect state that onServiceDisconnected maps to NETWORK_ERROR.
	 */
	public final static int NETWORK_ERROR_STATE = -10;
	public final static String NETWORK_ERROR = "SEIO_NETWORK_ERROR";

	public final static String CARD_NO_RESPONSE = "CARD_NO_RESPONSE";
	/**
	 * With result code -0xD on an OTA failure, message 802 maps to CARD_NO_RESPONSE and 933 to the
	 * unsupported-card stop.
	 */
	public final static String CARD_NO_RESPONSE_NO = "802";

	public final static String CARD_NOTSUPPORT_NO = "933";
	public final static String ERROR_OTA_INTERACTION_FAIL = "ERROR_OTA_INTERACTION_FAIL";

	/**
	 * Milliseconds that ReConnect sleeps.
	 */
	public final static long WAIT_TIME = 200;

	/**
	 * m_LastComponentId and m_LastInstalledStatus record the component id and data text of the
	 * latest result callback.
	 */
	public String m_LastComponentId = "";
	public String m_LastInstalledStatus = "";
	/**
	 * When true, a successful delete is followed by a new issue request instead of a stop.
	 */
	public boolean m_bReinstall = false;
	/**
	 * Set by initializeStatus and cleared by initialize; when true, a NONE or DELETED status stops
	 * with NOT_INSTALLED instead of issuing the applet.
	 */
	public boolean m_bCheckInstalled = false;
	/**
	 * Set when an issue dispatch reaches status 100 and a status re-query is sent, so the later
	 * issue success does not call OnServiceStart itself; requestIssueApplet clears it.
	 */
	private boolean m_bStatusRequeried = false;
	/**
	 * Static switch shared by all instances: when it equals MAX_DELETE_STATUS (2), a successful
	 * status result triggers a delete and dispatch progress is scaled for deletion.
	 */
	public static int FORCE_DELETE = 0;

	public Perso m_objPerso = null;
	public SEIO m_objSEIO = null;
	/**
	 * Channel returned by SEIO.connect; any value below 1 means not connected, which Connect and
	 * Disconnect both test.
	 */
	public int m_nConnectChannel = -1;
	public ISKTUSIMConstants m_SKTConstant = null;

	/**
	 * Passes 17 to the base class, selects the staging or real server from IsStaging, and marks
	 * the library as release unless DEBUG is on.
	 */
	public SKTUSIMConnector(Context Context, ISKTUSIMConstants Constant) {
		super(Context, Constant, 17);
		m_SKTConstant = Constant;
		SEUtility.setServerType(m_Context, m_SKTConstant.IsStaging());
		LibraryFeatures.setREAL_SERVER(true);
		LibraryFeatures.setRELEASE(!m_SecureConstant.DEBUG());

		ATLog.d_f(TAG, "SKTUSIMConnector DEBUG:%s, TEST:%s", Constant.DEBUG(), Constant.TEST());
	}


	/**
	 * Both initialize methods return -65535 when the SEIO agent app is not present.
	 */
	public final static boolean IsInstalledSEIO(Context Context) {
		return SEUtility.isInstalledSeioAgent(Context.getApplicationContext());
	}

	/**
	 * Releases one library component by id and clears its field, so a later initialize creates a
	 * fresh one; other ids do nothing.
	 */
	private final void finalize(String uiComponentId) {
		if("APPLET_SEIO".equals(uiComponentId)) {
			if(m_objSEIO != null) {
				m_objSEIO.finalize();
				m_objSEIO = null;
			}
		}

		if("APPLET_PERSO".equals(uiComponentId)) {
			if(m_objPerso != null) {
				m_objPerso.finalize();
				m_objPerso = null;
			}
		}
	}

	/**
	 * The channel is always disconnected first; components are released only when bSETLibrary is
	 * true, and _finalize passes false, so they stay alive.
	 */
	private final void finalize(boolean bSETLibrary) {
		ATLog.d(TAG, TAG + "::finalize");
		Disconnect();
		if(bSETLibrary) {
			finalize("APPLET_SEIO");
			finalize("APPLET_PERSO");
		}
	}

	/**
	 * Opens a channel only when none is open, so repeated calls return the existing channel; the
	 * connection status becomes 2 on success and -1 on failure, and the raw channel value is
	 * returned.
	 */
	@Override
	public final int Connect()				{
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, "Connect %d", m_nConnectChannel);
		if(m_nConnectChannel < 1) {
			m_nConnectChannel = m_objSEIO.connect();
			if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, "CardSEM Connect %d", m_nConnectChannel);

			if (m_nConnectChannel < 1) {
				setConnectionStatus(-1);
			} else {
				setConnectionStatus(2);
			}

		}

		return m_nConnectChannel;
	}

	/**
	 * Returns 0 without touching the library when no channel is open; otherwise sets status 0 and
	 * stores what SEIO.disconnect returns, so a result below 1 marks the channel closed again.
	 */
	@Override
	public final int Disconnect()				{
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, "Disconnect %d", m_nConnectChannel);

		if(m_nConnectChannel < 1) {
			return 0;
		} else {
			if(m_SecureConstant.DEBUG()) ATLog.e_f(TAG, "CardSEM Disconnect %d", m_nConnectChannel);
			setConnectionStatus(0);
			m_nConnectChannel = m_objSEIO.disconnect();

			return m_nConnectChannel;
		}
	}

	/**
	 * Only waits WAIT_TIME milliseconds; an interruption is ignored.
	 */
	@Override
	public void ReConnect() {
		try {
			Thread.sleep(WAIT_TIME);
		} catch(InterruptedException e) { }
	}

	/**
	 * Disconnects but keeps the SEIO and Perso objects.
	 */
	@Override
	public final void _finalize() {
		finalize(false);
	}

	/**
	 * Returns -268435445 when the operator type is not 1 and -65535 without the SEIO agent. From
	 * status 0 it registers both components. With no storage loader callback it then polls
	 * ConnectionStatus once a second up to 10 times, returning -268435454 on -1, 0 on 6, or 1 if
	 * neither appears. With a callback it checks once and returns 1 unless the status is already
	 * 6.
	 */
	@Override
	public final int initialize() {
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, TAG + ":initialize() " + m_Operator.GetType() + " 1");

		if(m_Operator.GetType() != 1) {
			return -268435445;
		}

		if(!IsInstalledSEIO(m_Context)) {
			return -65535;
		}

		// Cleared so the status result issues the applet when it is missing, rather than stopping.
		m_bCheckInstalled = false;
		int connectionStatus = ConnectionStatus();

		// Any status other than -1, 0 or 6 skips registration and goes straight to the wait below.
		switch(connectionStatus) {
		case -1:
			OnLoadStorage(false);
			return -268435454;

		case 0:
			initialize(connection);
			break;

		case 6:
			OnLoadStorage(false);
			return 0;
		}

		// Without a callback the call can block about 10 seconds; e.g. if the status reaches 6 on
		// the third poll, it returns 0 after two 1-second sleeps.
		if(m_StorageLoaderCallback == null) {
			int nCheckCount = 0;
			while(nCheckCount++ < 10) {
				int status = ConnectionStatus();
				switch(status) {
				case -1:
					OnLoadStorage(false);
					return -268435454;

				case 6:
					OnLoadStorage(false);
					return 0;

				default:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						ATLog.e(e);
					}
					break;
				}
			}
			return 1;

		} else {
			connectionStatus = ConnectionStatus();
			if(connectionStatus == 6) {
				OnLoadStorage(false);
				return 0;
			}

			return 1;
		}
	}

	/**
	 * Same flow as initialize, but sets m_bCheckInstalled when it registers the components, so a
	 * missing applet ends in OnServiceStop with NOT_INSTALLED instead of an issue request.
	 */
	@Override
	public final int initializeStatus() {
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, TAG + ":initializeStatus");

		if(m_Operator.GetType() != 1) {
			return -268435445;
		}

		if(!IsInstalledSEIO(m_Context)) {
			return -65535;
		}

		int connectionStatus = ConnectionStatus();

		switch(connectionStatus) {
		case -1:
			OnLoadStorage(false);
			return -268435454;

		case 0:
			m_bCheckInstalled = true;
			initialize(connection);
			break;

		case 6:
			OnLoadStorage(false);
			return 0;
		}

		if(m_StorageLoaderCallback == null) {
			int nCheckCount = 0;
			while(nCheckCount++ < 10) {
				int status = ConnectionStatus();
				switch(status) {
				case -1:
					OnLoadStorage(false);
					return -268435454;

				case 6:
					OnLoadStorage(false);
					return 0;

				default:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						ATLog.e(e);
					}
					break;
				}
			}

			return 1;

		} else {
			connectionStatus = ConnectionStatus();
			if(connectionStatus == 6) {
				OnLoadStorage(false);
				return 0;
			}

			return 1;
		}
	}

	/**
	 * Builds an APDU from the header bytes, the data and nLE cast to a byte (so 256 becomes 0) and
	 * sends it over SEIO.
	 */
	@Override
	public final byte[] transmit(byte c0Class, byte u1Instruction, byte u1Parameter1, byte u1Parameter2, byte[] pu1Data, int nLE) {
		if(m_SecureConstant.DEBUG())
			ATLog.d_f(TAG, "transmit_1 %d %02X %02X %02X %02X", m_nConnectChannel, c0Class, u1Instruction, u1Parameter1, u1Parameter2);
		// A command with CLA 0x80, INS 0xA4 and P1 0x04 is sent with CLA 0x00 instead; -0x80 and
		// -0x5C are those bytes as signed Java values.
		if( c0Class == -0x80 && u1Instruction == -0x5C && u1Parameter1 == 0x04 ) {
			c0Class = 0x00;
		}
		ATLog.d_f(TAG, "transmit_2 %d %02X %02X %02X %02X", m_nConnectChannel, c0Class, u1Instruction, u1Parameter1, u1Parameter2);
		return transmit(ATConnector.MakeRequest(c0Class, u1Instruction, u1Parameter1, u1Parameter2, pu1Data, (byte)nLE));
	}

	/**
	 * Stores the request in m_Request, reads into a 257-byte buffer and returns a copy trimmed to
	 * the reported length, e.g. a 2-byte reply gives a 2-byte array; a length of 0 or less yields
	 * null.
	 */
	private final byte[] transmit(byte[] pu1Request) {
		ATLog.d_f(TAG, "transmit_4 %s", BinaryUtil.toHexString(pu1Request));
		m_Request = pu1Request;
		byte[] pu1Reponse = new byte[257];

		ATLog.d_f(TAG, "transmit_5 %s", BinaryUtil.toHexString(m_Request));

		int nResponseLength = m_objSEIO.transmit(pu1Request, pu1Reponse);

		ATLog.d_f(TAG, "transmit_6 %s", BinaryUtil.toHexString(pu1Request));

		byte[] pu1Result;
		if(nResponseLength > 0) {
			byte[] pu1Buffer = new byte[nResponseLength];
			pu1Result = Arrays.copyOf(pu1Reponse, nResponseLength);

		} else {
			pu1Result = null;
		}

		return pu1Result;
	}

	/**
	 * Registers SEIO, then Perso, against the same callback object; the Perso connect event is
	 * what starts the status query.
	 */
	private final void initialize(SEManagerConnection SEMConnection) {
		if(m_SecureConstant.DEBUG()) {
			ATLog.i(TAG, TAG + ":SetKeyInfo");
		}

		initialize("APPLET_SEIO", SEMConnection);
		initialize("APPLET_PERSO", SEMConnection);
	}

	/**
	 * Value of FORCE_DELETE that selects the delete path.
	 */
	private final static int MAX_DELETE_STATUS = 2;

	/**
	 * Closes any open channel before asking Perso to delete; the outcome arrives in onResultAPI as
	 * a delete result.
	 */
	public final void DeleteApplet() {
		ATLog.i(TAG, "Delete Applet");
		if(getConstants().DEBUG()) ATLog.e(TAG, "USIM 삭제 요청");

		Disconnect();
		requestDeleteApplet();
	}

	/**
	 * Gets the component from its getInstance and initializes it with the app key and STID from
	 * the constants; ids other than the two named ones do nothing.
	 */
	private final void initialize(String szComponentId, SEManagerConnection SEMConnection) {
		if(m_SecureConstant.DEBUG()) 
			ATLog.d(TAG, TAG + ":initialize - compId["+szComponentId+"]");

		if("APPLET_SEIO".equals(szComponentId)) {
			m_objSEIO = SEIO.getInstance(m_Context.getApplicationContext());
			m_objSEIO.initialize(m_SKTConstant.GetAPPKey(), m_SKTConstant.GetSTID(), SEMConnection);
		}

		if("APPLET_PERSO".equals(szComponentId)) {
			m_objPerso = Perso.getInstance(m_Context.getApplicationContext());
			m_objPerso.initialize(m_SKTConstant.GetAPPKey(), m_SKTConstant.GetSTID(), SEMConnection);
		}
	}

	/**
	 * While true, onServiceDisconnected ignores further disconnects, so only the first one is
	 * reported.
	 */
	public boolean bAlreadyServiceStopped = false;
	/**
	 * Shared callback for both components: dispatch events report progress, result events drive
	 * the status, issue and delete sequence, and connect or disconnect events start the status
	 * query or stop the service.
	 */
	public SEManagerConnection connection = new SEManagerConnection() {
		@Override
		public void onDispatchAPI(SEMDispatchData SEMDispatchdata) {
			if(SEMDispatchdata == null) {
				return;
			}

			// API 정보
			APITypeCode nTypeCode = SEMDispatchdata.getType();
			String szCompId = nTypeCode.getCompId();
			String szMethodName = nTypeCode.getMethodName();

			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onDispatchAPI - typeCode[%s], compId[%s] methodName[%s]", nTypeCode.toString(), szCompId, szMethodName);

			// Process 정보
			String szStatus = SEMDispatchdata.getStatus();
			String szMessage = SEMDispatchdata.getMessage();

			if(szMessage == null)
				szMessage = "";

			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onDispatchAPI - status[%s] message[%s]", szStatus, szMessage);

			// A status-0 issue dispatch carrying this specific restriction message stops with the
			// unsupported-card code instead of reporting progress.
			if (szMethodName.equals("requestIssueApplet") && szStatus.equals("0") && szMessage.equals("발급이 제한된 카드"))
				OnServiceStop(-268303868, CARD_NOTSUPPORT_NO);
			else{
				// szStatus must be a decimal string or parseInt throws. Issue progress maps status
				// 0–100 onto 20–40 and forced-delete progress onto 20–100; e.g. status 50 gives 30
				// when issuing and 60 when deleting.
				if(nTypeCode.equals(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET))
					OnProgress(20 + (int)(0.2*Integer.parseInt(szStatus)), 3);
				else if( FORCE_DELETE==MAX_DELETE_STATUS )
					OnProgress(20 + (int)(0.8*Integer.parseInt(szStatus)), 3);

				// At issue status 100 a fresh status query is sent and its result decides the
				// start; the flag keeps the later issue success from starting the service as well.
				if(nTypeCode.equals(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET)) {
					if(szStatus.equals("100")) {
						if(!(szMessage == null)) {
							m_bStatusRequeried = true;
							getFirstPersoStatus(false);
						}
					}
				}
			}
		}

		// Request 결과
		@Override
		public void onResultAPI(SEMResultData SEMResultdata) {
			if(SEMResultdata == null) {
				return;
			}

			// API 정보
			APITypeCode nTypeCode = SEMResultdata.getType();
			String szCompId = nTypeCode.getCompId();
			String szMethodName = nTypeCode.getMethodName();

			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onResultAPI - typeCode[%s], compId[%s] methodName[%s]", nTypeCode.toString(), szCompId, szMethodName);

			// Recorded before any error check, so failed results update it too.
			m_LastComponentId = szCompId;

			// Process 정보
			APIResultCode nResultCode = SEMResultdata.getResultCode();
			int nCode = nResultCode.getCode();
			String szMessage = nResultCode.getMessage();

			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onResultAPI - resultCode[%s], code[%d], message[%s]", nResultCode.toString(), nCode, szMessage);

			Object objData = SEMResultdata.getData();
			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onResultAPI - objData[%s]", objData);

			// A null data object leaves the previous value in place.
			if(objData != null)
				m_LastInstalledStatus = objData.toString();

			// An invalid smartcard stops at once, ahead of all other result handling.
			if(nResultCode.equals(APIResultCode.ERROR_INVALID_SMARTCARD)) {
				ATLog.e(TAG, "지원하지 않는 스마트카드입니다.");
				OnServiceStop(-268303868, CARD_NOTSUPPORT_NO);
				return;
			}

			// A non-success code is only logged here; the branches below decide what is reported.
			if(!nResultCode.equals(APIResultCode.SUCCESS)) {
				String szErrorMessage = "통신사 모듈 에러가 발생하였습니다." + "["
						+ nCode + ", " + szMessage + "]";
				if (getConstants().DEBUG())
					ATLog.i_f(TAG, "onResultAPI - %s", szErrorMessage);
			}

			// An OTA failure always ends the handling here; with code -0xD the message 933 or 802
			// picks a specific stop code, and anything else is reported as
			// ERROR_OTA_INTERACTION_FAIL with an O prefix.
			if(nResultCode.equals(APIResultCode.ERROR_OTA_INTERACTION_FAIL)) {
				ATLog.e(TAG, "onResultAPI - ERROR_OTA_INTERACTION_FAIL");
				if( nCode == -0xD && szMessage.equals(CARD_NOTSUPPORT_NO)) {
					OnServiceStop(-268303868, CARD_NOTSUPPORT_NO);

				} else if( nCode == -0xD && szMessage.equals(CARD_NO_RESPONSE_NO)) {
					OnServiceStop(-268303867, CARD_NO_RESPONSE);

				} else {
					OnServiceStop(-268303866, String.format("%s (O%s)", ERROR_OTA_INTERACTION_FAIL, szMessage));
				}

				return;
			}

			// With FORCE_DELETE at 2 a successful status result deletes instead. Otherwise
			// INSTALLED or any unrecognised data starts the service, and NONE or DELETED either
			// stops with NOT_INSTALLED during a status check or requests an issue.
			if (nTypeCode.equals(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS)){
				if(getConstants().DEBUG())
					ATLog.d(TAG, "onResultAPI - APPLET_PERSO_REQUEST_ISSUE_APPLET");
				if (nResultCode.equals(APIResultCode.SUCCESS)) {
					if(FORCE_DELETE==2) {
						requestDeleteApplet();
						return;
					}

					if(getConstants().DEBUG())
						ATLog.d(TAG, "onResultAPI - SUCCESS");
					if( objData.equals(INSTALLED) )
						OnServiceStart();
					else if(objData.equals(NONE)) {
						if(m_bCheckInstalled) {
							OnServiceStop(-1048573, NOT_INSTALLED);
						} else {
							requestIssueApplet();
						}
					} else if(objData.equals(DELETED)) {
						if(m_bCheckInstalled) {
							OnServiceStop(-1048573, NOT_INSTALLED);
						} else {
							requestIssueApplet();
						}

					} else
						OnServiceStart();

				} else if(nResultCode.equals(APIResultCode.ERROR_INVALID_COMPONENT_STATE)) {
					// An invalid component state is reported with the same code and text as a
					// network error.
					ATLog.e(TAG, "onResultAPI - ERROR_INVALID_COMPONENT_STATE");
					OnServiceStop(-268303870, NETWORK_ERROR);

				} else {
					ATLog.e_f(TAG, "onResultAPI - FAILED %s", szMessage);
					// The letter before the message (O, P or I) tells whether the OTA step, the
					// status query or the issue request failed.
					OnServiceStop(-268303866, String.format("%s (P%s)", ERROR_OTA_INTERACTION_FAIL, szMessage));
				}

			} else if(nTypeCode.equals(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET)) {
				if(getConstants().DEBUG())
					ATLog.d(TAG, "onResultAPI - APPLET_PERSO_REQUEST_ISSUE_APPLET");

				// After a status re-query the start is left to that query's result; otherwise the
				// service starts here.
				if(nResultCode.equals(APIResultCode.SUCCESS)) {
					if(getConstants().DEBUG())
						ATLog.d(TAG, "onResultAPI - SUCCESS");
					if(!m_bStatusRequeried)
						OnServiceStart();

				} else {
					ATLog.e(TAG, "onResultAPI - 1 FAILED");
					OnServiceStop(-268303866, String.format("%s (I%s)", ERROR_OTA_INTERACTION_FAIL, szMessage));
				}

			} else if(nTypeCode.equals(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET)) {
				if(getConstants().DEBUG())
					ATLog.d(TAG, "onResultAPI - APPLET_PERSO_REQUEST_ISSUE_APPLET");

				// A successful delete reissues when m_bReinstall is set; otherwise it stops with
				// the positive code 131600 and DELETE_APPLET_SUCCESS.
				if(nResultCode.equals(APIResultCode.SUCCESS)) {
					if(getConstants().DEBUG())
						ATLog.d(TAG, "onResultAPI - SUCCESS");
					if (m_bReinstall)
						requestIssueApplet();
					else
						OnServiceStop(131600, DELETE_APPLET_SUCCESS);
					return;

				} else {
					ATLog.e(TAG, "onResultAPI - 1 FAILED");
					OnServiceStop(-268303865, DELETE_APPLET_FAILURE);
				}
			}
		}

		// 서비스 연결
		@Override
		public void onServiceConnected(String uiComponentId) {
			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onServiceConnected - compId[%s]", uiComponentId);

			// Every component connection reports progress 10, but only Perso starts the status
			// query, since that call goes through m_objPerso.
			OnProgress(10, 1);
			if(uiComponentId.equals("APPLET_PERSO")) 
				getFirstPersoStatus(true);
		}

		// 서비스 중지
		@Override
		public void onServiceDisconnected(String uiComponentId, int state) {
			if(bAlreadyServiceStopped) {
				return;
			}
			bAlreadyServiceStopped = true;

			if(getConstants().DEBUG())
				ATLog.i_f(TAG, "onServiceDisconnected - compId[%s] state[%d]", uiComponentId, state);

			// States -10, -30 and -40 each get their own stop code; any other state uses a general
			// close code, with the component id and state in the message.
			if(state == NETWORK_ERROR_STATE) {
				// network error
				OnServiceStop(-268303870, NETWORK_ERROR);
			} else if(state == -30) {
				OnServiceStop(-268303863
						, String.format("%s : compId[%s] state[%d]", CLOSE_CONNECTION, uiComponentId, state));
			} else if(state == -40) {
				OnServiceStop(-268303862
						, String.format("%s : compId[%s] state[%d]", CLOSE_CONNECTION, uiComponentId, state));
			} else {
				OnServiceStop(-268303869
						, String.format("%s : compId[%s] state[%d]", CLOSE_CONNECTION, uiComponentId, state));
			}
		}
	};

	/**
	 * bIsParam is true only from onServiceConnected, adding a progress step at 15; the re-query
	 * after issuing passes false. The answer arrives in onResultAPI.
	 */
	public final void getFirstPersoStatus(boolean bIsParam) {
		if(getConstants().DEBUG()) {
			ATLog.i(TAG, "getFirstPersoStatus");
		}
		
		if(bIsParam)
			OnProgress(15, 1);
		m_objPerso.getFirstPersoStatus(getConstants().GetAIDString());
	}

	/**
	 * Reports progress 18, then asks Perso to delete the applet for the configured AID, passing
	 * "100"; the result comes back through onResultAPI.
	 */
	public final void requestDeleteApplet() {
		if(getConstants().DEBUG()) {
			ATLog.i(TAG, "requestDeleteApplet");
		}
		
		OnProgress(18, 2);
		m_objPerso.requestDeleteApplet(getConstants().GetAIDString(), "100");
	}

	/**
	 * Clears m_bStatusRequeried so this issue can start the service from its own success result,
	 * then reports progress 18 and asks Perso to issue the applet.
	 */
	public final void requestIssueApplet() {
		if(getConstants().DEBUG()) {
			ATLog.i(TAG, "requestIssueApplet");
		}
		
		m_bStatusRequeried = false;
		OnProgress(18, 2);
		m_objPerso.requestIssueApplet(getConstants().GetAIDString(), "100");
	}

	/**
	 * Reports success to the base class by loading storage with true.
	 */
	public final void OnServiceStart() {
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, "OnServiceStart %d", m_nConnectChannel);

		this.OnLoadStorage(true);
	}

	/**
	 * Reports through OnError and then closes any open channel; it serves both failures and the
	 * successful-delete outcome.
	 */
	public final void OnServiceStop(int resultCode, String errMessage) {
		if(m_SecureConstant.DEBUG()) ATLog.d_f(TAG, "OnServiceStop %d %d %s", m_nConnectChannel, resultCode, errMessage);

		OnError(resultCode, errMessage);
		Disconnect();

		ATLog.e(TAG, errMessage);
	}
}
