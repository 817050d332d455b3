/*
 * Abstract base for a connector that sends APDU commands to a secure element. Subclasses supply
 * initialize, initializeStatus, _finalize and the raw transmit; this class wraps that transmit
 * with logging, a timeout, one reconnect-and-retry on a null response and a follow-up read when
 * the status word starts with 0x61. Select and SelectCard keep the applet and card-manager
 * responses in fields, so later calls return the stored bytes without transmitting until Clear
 * resets them. Initialize and InitializeStatus store the callback that OnError, OnLoadStorage and
 * OnProgress forward to, and each of these first updates the storage status under the object's
 * lock.
 */
package com.veltavio.secure.media.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.constant.ISecureConstants;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.util.ByteUtils;
import com.skt.trustzone.sppa.util.PhoneInformation;

import java.io.IOException;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * Connector
 * 접속을 관리 한다.
 */
public abstract class ATConnector implements IConnector {
	
	public static final String TAG	= "ATConnector";

	/**
	 * SelectCard passes this array to Select, which answers 9000 without transmitting when it
	 * receives this same array.
	 */
	public static final byte[] AID_CARD_MANAGER =
		{ (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00};

	public static final int SUCCESS	= 0;
	public static final int FAIL 	= -1;
	
	//	  CLA   INS         2nd P1  P2  Lc 
	//	  0x00  0xC0        0x61    0x00  0x0B
	public static final int RETRY_COUNT 	= 10;
	/**
	 * An SW1 of 0x61 means more response bytes are waiting, so transmit fetches them with
	 * INS_READ_MORE (GET RESPONSE).
	 */
	public static final byte BYTE_READ_MORE = (byte) 0x61;
	public static final byte INS_READ_MORE 	= (byte) 0xc0;
	/**
	 * Size of the CLA, INS, P1, P2 and length header that every request built by MakeRequest
	 * starts with.
	 */
	public static final short COMMAND_LENGTH = 5;
	public static final long RECHECK_TIME 	= 1 * 1000;
	
	/**
	 * Passed to setTimeout before every transmit, in milliseconds (30 000). It is static and not
	 * final, so one change applies to all instances.
	 */
	public static int TRANSCEIVE_TIMEOUT = 30 * 1000;

	public Context 	m_Context 		= null;
	public String 	m_strPackageName = null;
	public int 		m_nApplicationID = 0;
	public PhoneInformation.OperatorType 	m_Operator = null;
	
	public int		m_nSecureMediaType = 0;
	
	/**
	 * Written only through the synchronized setters below and read by ConnectionStatus and
	 * StorageStatus.
	 */
	public Integer 	m_ConnectedStatus 	= 0;
	public Integer 	m_StorageStatus 	= 0;
	
	public ISecureConstants 		m_SecureConstant 		= null;

	public ISecureStorageCallback 	m_StorageLoaderCallback 	= null;
	
	/**
	 * Read by Select when a select returns 6985; only channels 2 and 3 lead to a channel close.
	 */
	public int 		m_Channel 			= 0;
	
	public byte[] 		m_bCardSelected 	= null;
	public byte[] 		m_bSelectedApplet 	= null;
	
	public byte[] 	m_Request 			= null;
	
	public String 	m_errMessage 		= "";
	
	/**
	 * Constructor 
	 * 
	 * @param context
	 * @param constants
	 * @param nSecureMediaType
	 */
	public ATConnector(
			Context context, 
			ISecureConstants constants, 
			int nSecureMediaType) {
		
		this.m_Context = context;
		
		this.m_SecureConstant = constants;
		
		this.m_nSecureMediaType = nSecureMediaType;
		
		// The operator type is read once, at construction.
		m_Operator = new PhoneInformation(m_Context).OperatorType();
		
		// If the lookup fails, the error is logged and the uid stays 0. The package name stays
		// null if getPackageName itself threw.
		try {
			m_strPackageName = m_Context.getPackageName();
		
			m_nApplicationID = 
					m_Context.getPackageManager().
						getApplicationInfo(m_strPackageName, PackageManager.GET_META_DATA).uid;
		} catch(Exception e) {
			ATLog.e(TAG, "Error: failed to get application info, " + e);
		}
		
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#Finalize()
	 */
	@Override
	public void Finalize() {
		
		// Also reached from finalize, so subclass cleanup in _finalize may run more than once.
		_finalize();
		
	}

	/**
	 * Make Request Command 
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param param
	 * @return byte[] 
	 */
	public static final byte[] MakeRequest(byte cla, byte ins, byte p1, byte p2,
			byte[] param) {
		
		ATLog.d_f(TAG, "transmit %02X %02X %02X %02X", cla, ins, p1, p2);
		
		// An Le of 0 adds no Le byte, so the command is built as case 1 (no data) or case 3 (data
		// only).
		return MakeRequest(cla, ins, p1, p2, param, (byte) 0);		
				
	}
	
	/**
	 * Get Channel
	 * 
	 * @return Channel
	 */
	private int getChannel() {
		
		return m_Channel;
		
	}
	
	/**
	 * Make Request Command  
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param param
	 * @param Le
	 * @return byte[]
	 */
	public static final byte[] MakeRequest(byte cla, byte ins, byte p1, byte p2,
			byte[] param, byte Le)
	{
		int nRequestLength		= COMMAND_LENGTH;
		
		int nParamLength		= 0;
		
		byte[] bRequest 		= null;
		
		if (param != null)
		{
			nParamLength 	= param.length;
			
			nRequestLength 	= nRequestLength + nParamLength;
		}
		
		// Only a case 4 command (data and Le) needs an extra trailing byte; case 2 puts Le in byte
		// 4 instead.
		if ((Le != 0) && (nParamLength != 0))
		{
			nRequestLength = nRequestLength + 1;
		}
		
		bRequest = new byte [nRequestLength];
		
		bRequest[0] = cla;
		bRequest[1] = ins;
		bRequest[2] = p1;
		bRequest[3] = p2;
		// Lc is a single byte and the cast keeps only the low 8 bits, so the data is expected to
		// be at most 255 bytes.
		bRequest[4] = (byte) nParamLength;
		
		if (nParamLength > 0)
		{
			// Copy data field
			System.arraycopy(param, 0, bRequest, COMMAND_LENGTH, nParamLength);
		}
		
		// Example: data {01,02,03} with Le 0x10 gives 9 bytes, CLA INS P1 P2 03 01 02 03 10. No
		// data with Le 0x10 gives 5 bytes with byte 4 set to 0x10.
		if (Le != 0)
		{
			if (bRequest[4] == 0)
			{
				// Case 2 command
				bRequest[4] = Le;
			}
			else
			{
				// Case 4 command
				bRequest[bRequest.length - 1] = Le;
			}
		}
		
		return bRequest;
		
	}

	/**
	 * Reconnection
	 */
	public void ReConnect() {
	}
	
	/**
	 * Timeout 설정 
	 * 
	 * @param timeout
	 */
	@Override
	public void setTimeout(int timeout) {
		
	}

	/**
	 * Transmit ADPU Command
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param data
	 * @param le
	 * @param bThrow
	 * @return APDU Response
	 * @throws SecureException
	 */
	private final byte[] transmit(byte cla, byte ins, byte p1, byte p2, byte[] data, 
									int le, boolean bThrow) throws SecureException {
		
		// ReConnect and setTimeout are empty in this class, so they act only where a subclass
		// overrides them.
		ReConnect();
		
		setTimeout(TRANSCEIVE_TIMEOUT);
		
		byte[] response = null;
		
		if (m_SecureConstant.DEBUG()) {
			ATLog.d_f(TAG, "TRASMIT %02X %02X %02X %02X %s %02X", cla, ins, p1, p2, ByteUtils.BytesToHexString(data), le);
		}
		
		try {
			
			response = transmit(cla, ins, p1, p2, data, le);
			
			if (m_SecureConstant.DEBUG()) {
				ATLog.d_f(TAG, "RESPONSE %s", ByteUtils.BytesToHexString(response));
			}
			
		} catch (IOException e) {
			if (m_SecureConstant.DEBUG()) {
				ATLog.d(TAG, e.getLocalizedMessage());	
			}
			
			throw new SecureException(e.getMessage());
		}
		
		// On a first null response the method reconnects and calls itself once with bThrow true. A
		// second null throws CardException, so a command is retried at most once.
		if (response == null) {
			if (bThrow) {
				throw new CardException("Closed Card Connection", 0);
				
			} else {
				ReConnect();
				
				return transmit(cla, ins, p1, p2, data, le, true);
			}	
		}
		
		if (response != null && response.length >= 2) {
			int nLen = response.length;
			
			// The status word is the last two bytes; only SW1 is compared. 0x61 is positive, so
			// sign extension of the byte does not affect the check.
			byte[] responseCode = new byte[] {response[nLen-2], response[nLen-1]};
			
			int code = responseCode[0];

			if (code == BYTE_READ_MORE) {
				try {
					// Read more
					response = transmit((byte) 0, INS_READ_MORE,(byte) 0, (byte) 0, null, (byte) 0);
				} catch (IOException e) {
					throw new SecureException(e.getMessage());
				}
				
				if (getConstants().DEBUG()) {
					ATLog.d_f(TAG, "Transmit2 - Response : %s",
										ByteUtils.BytesToHexString(response));
				}
			}
			
		} else {
			ATLog.d(TAG, "response is null");
		}
		
		// A response shorter than two bytes is returned as it is, without a status check.
		return response;
		
	}
	
	/**
	 * Clear selected card and applet
	 */
	public final void Clear() {
		
		// After this, the next Select or SelectCard transmits again instead of returning the
		// stored response.
		m_bCardSelected = null;
		m_bSelectedApplet = null;
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#ConnectionStatus()
	 */
	@Override
	public int ConnectionStatus() {
		
		return m_ConnectedStatus;
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#GetMediaType()
	 */
	@Override
	public int GetMediaType() {
		
		return m_nSecureMediaType;
		
	}
	
	/**
	 * Get Request
	 * 
	 * @return byte[]
	 */
	public byte[] GetRequest() {
		
		ATLog.d_f(TAG, "GetRequest %s", BinaryUtil.toHexString(m_Request));
		
		return m_Request;
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#Initialize(com.veltavio.secure.callback.ISecureStorageCallback)
	 */
	@Override
	public int Initialize(ISecureStorageCallback callback) {
		
		this.m_StorageLoaderCallback = callback;
		
		return initialize();
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#InitializeStatus(com.veltavio.secure.callback.ISecureStorageCallback)
	 */
	@Override
	public int InitializeStatus(ISecureStorageCallback callback) {
		
		this.m_StorageLoaderCallback = callback;
		
		return initializeStatus();
		
	}
	
	/**
	 * onError 리스너 
	 * 
	 * @param errorcode
	 * @param errmessage
	 */
	public final void OnError(int errorcode, String errmessage) {
		
		if (errorcode != 131600) {
			setStorageStatus(-1);
			
		} else {
			setStorageStatus(0);
			
		}
		
		// The status is set before the callback runs, so the callback sees the new value through
		// StorageStatus.
		if (this.m_StorageLoaderCallback != null) {
			
			if (this.m_StorageLoaderCallback != null) {
				m_StorageLoaderCallback.OnError(
						m_nSecureMediaType,
						errorcode,
						errmessage);
			}
			
		}
		
	}
	
	/**
	 * onLoadStorage 리스너 
	 * 
	 * @param success
	 */
	public void OnLoadStorage(boolean success) {
		
		if (m_SecureConstant.DEBUG()) {
			ATLog.d_f(TAG, "ATConnector:OnLoadStorage %s", success);
		}
		
		// The status becomes 6 whether or not loading succeeded; success is only passed on to the
		// callback.
		setStorageStatus(6);
		
		if (this.m_StorageLoaderCallback != null) {
			
			if (this.m_StorageLoaderCallback != null) {
				m_StorageLoaderCallback.OnLoadStorage(m_nSecureMediaType, success);
			}
			
		}
		
	}
	
	/**
	 * onProgress 리스너 
	 * 
	 * @param current
	 * @param all
	 */
	public void OnProgress(int current, int all) {
		
		// The storage status holds the total count all, not the current position.
		setStorageStatus(all);
		
		if (this.m_StorageLoaderCallback != null) {
			
			if (this.m_StorageLoaderCallback != null) {
				m_StorageLoaderCallback.OnProgress(m_nSecureMediaType, current, all);
			}
			
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#Select(byte, byte[])
	 */
	@Override
	public final byte[] Select(byte defaultCLA, byte[] aid) throws SecureException {
		
		ATLog.d(TAG, "<XYZ>SelectApplet {");
		
		// Once a response is stored, it is returned for any aid, including a different or null
		// one, until Clear runs.
		if(m_bSelectedApplet != null) {
			ATLog.d_f(TAG, "SelectApplet - m_bSelectedApplet[%s]", 
					 ByteUtils.BytesToHexString(m_bSelectedApplet));
			return m_bSelectedApplet;
			
		} else  {
			
			if (aid == null) {
				if (m_SecureConstant.DEBUG()) {
					ATLog.d(TAG, "SelectApplet - aid is null");
				}
				return null;
			}
			
			// For arrays, equals compares references, so this branch runs only for the
			// AID_CARD_MANAGER array itself. Its 9000 reply is not stored in m_bSelectedApplet.
			if (aid.equals(AID_CARD_MANAGER)) {
				if (m_SecureConstant.DEBUG()) {
					ATLog.w_f(TAG, "SelectApplet skip aid[%s]", ByteUtils.BytesToHexString(aid));
				}
				
				return new byte[] {(byte) 0x90, 0x00};
				
			}
			
			if (m_SecureConstant.DEBUG()) {
				ATLog.d_f(TAG, "SelectApplet { aid[%s]", ByteUtils.BytesToHexString(aid));
			}
			
			// SELECT by name: INS A4, P1 04, P2 00, with the aid as data and no Le.
			m_bSelectedApplet = 
					Transmit(defaultCLA, (byte)0xa4, (byte)0x04, (byte)0x00, aid, 0);
			
			if (m_bSelectedApplet == null) {
				throw new SecureException("Select Applet FAILURE");
				
			} else {
				
				int nDefaultSW = AbstractCommand.GetSW(m_bSelectedApplet);
				
				// On 6985, channel 3 closes channel 2 and channel 2 closes channel 3. The failing
				// response still stays stored in m_bSelectedApplet.
				if (nDefaultSW == 0x6985) {
					int channel = getChannel();
					
					if (channel == 3) {
						// Close Channel 2
						closeChannel(3, 2);
						
					} else if (channel == 2) {
						// Close Channel 3
						closeChannel(2, 3);
						
					}
				}
				
			}
			
		}
		
		ATLog.d(TAG, "<XYZ>SelectApplet }");
		
		return m_bSelectedApplet;
		
	}
	
	/**
	 * Select Card Manager
	 * 
	 * @return byte[]
	 * @throws SecureException
	 */
	public final byte[] SelectCard()
			throws SecureException {
		// Only the first call transmits. If an applet response is already stored, Select returns
		// that response, and it is kept here as the card result.
		if (m_bCardSelected == null) {
			m_bCardSelected = Select((byte) 0x00, AID_CARD_MANAGER);
		}
		
		return m_bCardSelected;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#StorageStatus()
	 */
	@Override
	public int StorageStatus() {
		
		return m_StorageStatus;
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.IConnector#Transmit(byte, byte, byte, byte, byte[], int)
	 */
	@Override
	public final byte[] Transmit(
			byte cla, byte ins, byte p1, byte p2, byte[] data, int le) throws SecureException {
		
		// Public calls always start with bThrow false, so each one gets the single reconnect
		// retry.
		return transmit(cla, ins, p1, p2, data, le, false);
		
	}
	
	/**
	 * Close Channel
	 * 
	 * @param channel
	 * @param nChannelToClose
	 */
	public final void closeChannel(int channel, int nChannelToClose) {
		
		ATLog.e_f(TAG, "CloseChannel %d in %d", nChannelToClose, channel);
		
		// Sends MANAGE CHANNEL close (INS 70, P1 80, P2 = channel) with the channel number as CLA,
		// only from channels 2 or 3. A SecureException from this call is ignored.
		if ((channel == 2) || (channel == 3)) {
			try {
				Transmit(
						(byte) nChannelToClose, 
						(byte) 0x70, 
						(byte) 0x80, 
						(byte) nChannelToClose, 
						null, 
						0);
				
			} catch (SecureException e) {
				
			}
			
		}
		
	}
	
	/**
	 * Finalize
	 */
	@Override
	public final void finalize() {
		
		// Called by the garbage collector and runs the subclass cleanup through Finalize and
		// _finalize.
		Finalize();
		
	}
	
	/**
	 * Get Card
	 * 
	 * @return byte[]
	 */
	public byte[] getCardSelected() {
		
		return m_bCardSelected;
		
	}
	
	/**
	 * Get Constants
	 * 
	 * @return ISecureConstants
	 */
	public ISecureConstants getConstants() {
		
		return m_SecureConstant;
		
	}
	
	/**
	 * getSelectedApplet
	 * 
	 * @return byte[]
	 */
	public byte[] getSelectedApplet() {
		
		return m_bSelectedApplet;
		
	}
	
	/**
	 * setConnectionStatus
	 * 
	 * @param nStatus
	 */
	public void setConnectionStatus(int nStatus) {
		
		// The write takes the object's monitor, the same lock that setStorageStatus uses.
		synchronized(this) {
			this.m_ConnectedStatus = nStatus;
		}
		
	}
	
	/**
	 * setStorageStatus
	 * 
	 * @param nStatus
	 */
	public void setStorageStatus(int nStatus) {
		
		synchronized(this) {
			this.m_StorageStatus = nStatus;
		}
		
	}
	
	/**
	 * initializeStatus
	 * 
	 * @return int
	 */
	public abstract int initializeStatus();
	
	/**
	 * _finalize
	 */
	public abstract void _finalize();
	
	/**
	 * initialize
	 * 
	 * @return int
	 */
	public abstract int initialize();
	
	/**
	 * Transmit
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param data
	 * @param le
	 * @return byte[]
	 * @throws IOException
 	 */
	public abstract byte[] transmit(
			byte cla, byte ins, byte p1, byte p2, byte[] data, int le) throws IOException;
	
}
