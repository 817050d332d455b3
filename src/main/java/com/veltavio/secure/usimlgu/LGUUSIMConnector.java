/*
 * Reaches a USIM applet through a TSM client service and an Open Mobile API SEService, then
 * exchanges APDUs with it over a logical channel. initialize() and initializeStatus() check the
 * operator type and the TSM proxy, then build both clients. Once the TSM service connects, the
 * applet status is requested. The request listener then issues the applet, reports it missing, or
 * calls OnServiceStart to signal storage load. Connect opens a session and channel to the AID,
 * transmit sends through it, and Disconnect closes it. mIsServiceConnected gates every TSM
 * request, and mIsSEServiceConnected gates every transmit, so both wait for their service
 * callbacks.
 */
package com.veltavio.secure.usimlgu;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.constant.ISecureConstants;
import com.veltavio.secure.media.impl.ATConnector;
import com.priralio.usimlib.TsmClient;
import com.priralio.usimlib.TsmClientConnectListener;
import com.priralio.usimlib.TsmClientRequestListener;
import com.priralio.usimlib.TsmRequest;
import com.priralio.usimlib.TsmResponse;
import com.priralio.usimlib.TsmUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class LGUUSIMConnector extends ATConnector {
	public Context		m_Context = null;
	public TsmClient	m_TSMClient = null;
	public SEService	mSEService = null;
	public ILGUUSIMConstans
				m_LGUConstant = null;
	public Session 	mSession = null;
	public Channel 	mChannel = null;
	public boolean		m_bReinstall = false;
	public boolean		m_bCheckInstalled = false;

	public boolean mIsServiceConnected;
	public boolean mIsSEServiceConnected;
	public static final boolean TEST_USIM = false;
	
	/**
	 * The constants must implement ILGUUSIMConstans, or the cast throws ClassCastException.
	 */
	public LGUUSIMConnector(Context context, ISecureConstants constants) {
		super(context, constants, 19);
		this.m_Context = context;
		m_LGUConstant = (ILGUUSIMConstans)constants;
	}

	/**
	 * Closes the session and channel first, then unbinds the TSM client, then shuts down the SE
	 * service. The null checks let this run even if initialize never created the clients.
	 */
	private final void finalize(boolean bCacheFlush) {
		Disconnect();
		if(m_TSMClient != null) m_TSMClient.disconnectFromService();
		if(mSEService != null) mSEService.shutdown();
	}

	@Override
	public void _finalize() {
		finalize(false);
	}

	/**
	 * The proxy counts as installed only from version 2 up; a reported version of 1 returns false.
	 */
	public static boolean isInstalledTsmProxy(Context context) {
		int version = TsmUtil.getTsmProxyVersion(context.getApplicationContext());
		return version >= 2;
	}

   	public static final String NOT_INSTALLED = "NOT_INSTALLED";
	public final static String CARD_NO_RESPONSE = "CARD_NO_RESPONSE";
	public final static String ERROR_OTA_INTERACTION_FAIL = "ERROR_OTA_INTERACTION_FAIL";
	public final static String DELETE_APPLET_SUCCESS = "AppletDeleted";
	public final static String DELETE_APPLET_FAILURE = "AppletDeleteFailed";
	public final static String CONNECTION_FAILED = "ConnectionFailed";
	public final static String CLOSE_CONNECTION = "CloseConnection";
	
	public final static String APPLET_PERSO = "PERSONALIZED"; 
	public final static String NONE = "NONE";
	public final static String DELETED = "DELETED";
	public final static String INSTALLED = "INSTALLED";
	@SuppressWarnings("unused")
	public final static String LOCKED = "LOCKED";
	
	
	/**
	 * The applet lifecycle answer arrives later in request.onRequestStopped. When the service is
	 * not connected, the method returns without doing anything. An IllegalStateException
	 * reconnects instead, and onServiceConnected then calls this method again.
	 */
	private void requestStatusApplet() {
		ATLog.d("ATConnector", "requestStatusApplet");
		try{
			if(!mIsServiceConnected)	
				return;
			m_TSMClient.requestAppletStatus(getConstants().GetAIDString());
		}catch(IllegalStateException e) {
			m_TSMClient.connectToService();
		}
	}
	/**
	 * Routes each finished TSM request by its type; an error code of "0000" means success.
	 */
	public TsmClientRequestListener request = new TsmClientRequestListener() {
		@Override
		public void onProgressChanged(JSONObject progress) {
			try {
				// A missing "progress" or "msg" key throws JSONException, which is only printed.
				// Progress is logged only when msg is non-empty.
				String	step = progress.getString("progress");
				String	msg = progress.getString("msg");
				if(msg != null && msg.length() > 0)
					ATLog.d("ATConnector", "onProgressChanged::[progress ->" + step + "] [msg ->" + msg + "]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onRequestStopped(TsmRequest req, TsmResponse res) {
			ATLog.d("ATConnector", "req.getType()::" + req.getType());
			if (req.getType().equals("appletStatus")) {
				if (res.getErrorCode().equals("0000")) {
					ATLog.d("ATConnector", "res.getErrorCode().equals(0000)");
					try {
						String lifecycle = res.getString("lifecycle");
						ATLog.d("ATConnector", "onRequestStopped::lifecycle" + lifecycle);
						// NONE or DELETED means there is no usable applet. initializeStatus sets
						// m_bCheckInstalled, so it reports NOT_INSTALLED. initialize clears it, so
						// it issues the applet. Every other lifecycle starts the service.
						if(NONE.equals(lifecycle) || DELETED.equals(lifecycle)) {
							if(m_bCheckInstalled) {
								OnServiceStop(-1048573, 
										LGUUSIMConnector.NOT_INSTALLED);
							}
							else {
								requestIssueApplet();
							}
						}else if (INSTALLED.equals(lifecycle)) {
							OnServiceStart();
						} else if (APPLET_PERSO.equals(lifecycle)) {
							OnServiceStart();
						}else {
							OnServiceStart();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ATLog.d("ATConnector", "Error : " + res.getErrorCode());
					OnServiceStop(-268304384, 
							"****** requestGetAppletStatus failed");
				}
			} else if (req.getType().equals("issueApplet")) {
				ATLog.d("ATConnector", ("T_issueApplet"));
				if (res.getErrorCode().equals("0000")) {
					ATLog.d("ATConnector", ("T_issueApplet::Success"));
					OnServiceStart();
				} else {
					ATLog.d("ATConnector", ("T_issueApplet::Fail [" + res.getErrorCode()
							+ "] , [" + res.getErrorMsg() + "]"));
					OnServiceStop(-268304383, "****** requestIssueApplet failed");
				}
			} else if (req.getType().equals("deleteApplet")) {
				ATLog.d("ATConnector", ("T_deleteApplet"));
				if (res.getErrorCode().equals("0000")) {
					// After a successful delete, m_bReinstall chooses between issuing the applet
					// again and reporting AppletDeleted.
					if(m_bReinstall) {
						requestIssueApplet();
					}
					else {
						OnServiceStop(131600, 
								LGUUSIMConnector.DELETE_APPLET_SUCCESS);
					}
				} else {
					OnServiceStop(-268303865, 
							LGUUSIMConnector.DELETE_APPLET_FAILURE);
				}				
			}  else if (req.getType().equals("registerPerso")) {
				res.getErrorCode().equals("0000");
			} 

		}
	};
	/**
	 * This is the success end of the chain: storage loading is signalled with true.
	 */
	public final void OnServiceStart() {
		OnLoadStorage(true);
	}
	/**
	 * The error is reported before the session is closed, so OnError runs while the channel may
	 * still be open.
	 */
	public final void OnServiceStop(int nErrCode, String errMsg) {
		OnError(nErrCode, errMsg);		
		Disconnect();
		ATLog.e("ATConnector", errMsg);
	}
	/**
	 * Marks the TSM service as connected and reports progress, then asks for the applet status,
	 * which starts the listener chain above.
	 */
	public TsmClientConnectListener connection = new TsmClientConnectListener() {
		@Override
		public void onServiceConnected() {
			mIsServiceConnected = true;
			ATLog.d("ATConnector", "onServiceConnected : "
					+ mIsServiceConnected);
			OnProgress(10, 1);
			requestStatusApplet();
		}
	};
	/**
	 * The listeners are registered before connectToService, so the connect callback reaches
	 * connection. Staging selects server type 2 and issue type 1; otherwise both are 0. The
	 * SEService callback only sets mIsSEServiceConnected, which transmit checks before sending.
	 */
	private final void initialize(TsmClientConnectListener connection,	TsmClientRequestListener request) {
		m_TSMClient = new TsmClient(m_Context);		
		m_TSMClient.setConnectListener(connection);
		m_TSMClient.setRequestListener(request);
		m_TSMClient.setClientId(m_LGUConstant.GetClientID());
		m_TSMClient.setServerType(m_LGUConstant.IsStaging() ? 2 : 0);
		m_TSMClient.setAppKey(m_LGUConstant.GetAPPKey());
		m_TSMClient.setUiccIdEncKey(m_LGUConstant.GetUICCIDEncKey());
		m_TSMClient.setIssueType(m_LGUConstant.IsStaging() ? 1 : 0);
		m_TSMClient.connectToService();
		mSEService = new SEService(m_Context, new SEService.CallBack() {
			@Override
			public void serviceConnected(SEService service) {
				mIsSEServiceConnected = true;
			}
		} );
	}
	/**
	 * Follows the same guard and reconnect pattern as requestStatusApplet; the result lands in the
	 * issueApplet branch.
	 */
	public void requestIssueApplet() {
		ATLog.d("ATConnector", "requestIssueApplet");
		try{
            if(!mIsServiceConnected)
                return ;
			m_TSMClient.requestIssueApplet(m_SecureConstant.GetAIDString());
        }catch(IllegalStateException e) {
			m_TSMClient.connectToService();
		}
	}
	/**
	 * The result lands in the deleteApplet branch. Set m_bReinstall beforehand to have the applet
	 * issued again after a successful delete.
	 */
	public void requestDeleteApplet() {
		ATLog.d("ATConnector", "requestDeleteApplet::onServiceConnected[" + mIsServiceConnected + "]");
		try{
			if(!mIsServiceConnected)
				return;
			m_TSMClient.requestDeleteApplet(m_SecureConstant.GetAIDString());
		}catch(IllegalStateException e) {
			ATLog.d("ATConnector", "requestDeleteApplet::IllegalStateException[" + mIsServiceConnected + "]");
			m_TSMClient.connectToService();
		}
	}	
	public void requestRegisterPerso() {
		ATLog.d("ATConnector", "requestRegisterPerso");
		try{
            if(!mIsServiceConnected)
            	return;
			m_TSMClient.requestRegisterPerso(m_SecureConstant.GetAIDString());
        }catch(IllegalStateException e) {
			m_TSMClient.connectToService();
		}
	}
	
	/**
	 * A SELECT by AID (CLA 0x80, INS 0xA4, P1 0x04) is answered locally with 90 00 and never
	 * reaches the card, because Connect already opened the channel to the AID. Le is narrowed to a
	 * byte, so 256 becomes 0.
	 */
	@Override
	public byte[] transmit(byte cla, byte ins, byte p1, byte p2, byte[] data,
			int le) throws IOException {
		if (m_SecureConstant.DEBUG()) {
			ATLog.d_f("ATConnector", "transmit %02X %02X %02X %02X",
					cla, ins, p1, p2);
		}
		if((cla == (byte)0x80 && ins == (byte)0xA4) && (p1==0x04)) {
			return new byte[] {(byte)0x90, (byte)0x00};
		}
		return transmit(MakeRequest(cla, ins, p1, p2, data, (byte)le));
	}
	/**
	 * Returns null when the SE service has not connected or no channel is open. The request is
	 * stored in m_Request before sending.
	 */
	private final byte[] transmit(byte[] request) throws IOException {
		if(this.mIsSEServiceConnected == false) return null;
		byte[] response = null;
		if(this.mChannel != null) {
			this.m_Request = request;
			response = this.mChannel.transmit(request);
		}
		return response;
	}

	/**
	 * An existing channel is reused. Otherwise a session is opened on the first reader, and an
	 * empty reader list throws ArrayIndexOutOfBoundsException. An IOException leaves the channel
	 * null, which sets status -1 and returns 0; a live channel returns 1.
	 */
	@Override
	public int Connect() {
		if(mChannel == null) {
			Reader[] readers = this.mSEService.getReaders();
			try {
				mSession = readers[0].openSession();
				this.mChannel = mSession.openLogicalChannel(m_SecureConstant.GetAID());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(mChannel != null)
				setConnectionStatus(2);
			else {
				 setConnectionStatus(-1);
				 return 0;
			}
		}
		return 1;
	}
	/**
	 * Clears both the session and the channel. Returns 0 only when an open session was closed, and
	 * -1 when there was none or when close threw.
	 */
	@Override
	public int Disconnect() {
		int ans = -1;
		try {
			if(mSession != null) {
				mSession.close();
				mSession = null;
				mChannel = null;
				ans = 0;
				setConnectionStatus(0);
			}else
				ans = -1;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ans;
	}
	/**
	 * Fails unless the operator type is 3 and the TSM proxy is installed. Clearing
	 * m_bCheckInstalled means a missing applet gets issued. Only status 0 starts the clients; -1
	 * fails, and 6 loads storage and returns 0. Without a storage callback, the method polls once
	 * per second, up to ten times (about 10 s). It returns 0 on status 6, an error on -1, or 1
	 * after the last poll. With a callback, it returns at once.
	 */
	@Override
	public int initialize() {
		if(this.m_Operator.GetType() != 3)
			return -268435445;
		if(!isInstalledTsmProxy(this.m_Context))
			return -65534;
		m_bCheckInstalled = false;
		int status = ConnectionStatus();
		switch(status) {
		case -1:
			OnLoadStorage(false);
			return -268435454;
		case 0:
			initialize(connection, request);
			break;
		case 6:
			this.OnLoadStorage(false);
			return 0;
		default:
		}
		if(m_StorageLoaderCallback == null) {
			for(int i = 0;i < 10;i++) {
				status = ConnectionStatus();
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
		}else if (ConnectionStatus() == 6) {
			OnLoadStorage(false);
			return 0;
		}
		return 1;
	}
	/**
	 * Mirrors initialize, but sets m_bCheckInstalled when it starts the clients, so a missing
	 * applet is reported as NOT_INSTALLED instead of being issued. For any other status, the flag
	 * keeps its earlier value.
	 */
	@Override
	public int initializeStatus() {
		if(this.m_Operator.GetType() != 3)
			return -268435445;
		if(!isInstalledTsmProxy(this.m_Context))
			return -65534;

		int status = ConnectionStatus();
		switch(status) {
		case -1:
			OnLoadStorage(false);
			return -268435454;
		case 0:
			m_bCheckInstalled = true;
			initialize(connection, request);
			break;
		case 6:
			this.OnLoadStorage(false);
			return 0;
		default:
		}
		if(m_StorageLoaderCallback == null) {
			for(int i = 0;i < 10;i++) {
				status = ConnectionStatus();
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
		}else if (ConnectionStatus() == 6) {
			OnLoadStorage(false);
			return 0;
		}else
			return 1;
	}
}
