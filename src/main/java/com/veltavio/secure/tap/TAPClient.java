/*
 * Wraps a native TEE client library so Java callers can install a trusted application, open a
 * session to it by UUID, and exchange CLA/INS/P1/P2 commands with it. A caller first uses
 * Connect(), which configures a THPAgent and starts install or update of the TA, with the outcome
 * going to the InstallTAListener given at construction. TAPConnector is that listener and calls
 * OpenTrustlet() on success to open the native session. Execute() then sends a command and returns
 * the response bytes followed by a two-byte status word, which GetSW() and GetDATA() split apart.
 * m_strUUID and m_nOpenDevice record the open session and are cleared by CloseTrustlet(),
 * CloseSession() and CloseDevice().
 */
package com.veltavio.secure.tap;

import android.content.Context;

import com.veltavio.android.util.SPPALog;
import com.veltavio.secure.util.ByteUtils;
import com.veltavio.util.ServerUrl;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.TAException;
import com.talnobex.components.thpagent.agent.TEEMode;
import com.talnobex.components.thpagent.agent.THPAgent;
import com.talnobex.components.thpagent.listener.InstallTAListener;

/**
 * The Class TAPClient.
 */
public class TAPClient {
	public static final String 	TAG = "TAPClient";
	
	/**
	 * <b>Instruction Codes</b>
	 */
	public static final byte 	
		INS_SELECT			= (byte)0xA4,
		INS_VERIFY			= (byte)0x20, 
		INS_PUT_KEY			= (byte)0x24, 
		INS_INITIALIZE		= (byte)0xFA, 
		INS_GET_DATA		= (byte)0xCA, 
		INS_PUT_DATA		= (byte)0xDA;

	/**
	 * <b>Other Common Codes</b>
	 */
	public static final byte 	
		SYSTEM_INS			= (byte)0x00, 
		CLA_NORMAL_SM		= (byte)0x00, 
		CLA_ISO7816_SM		= (byte)0x04, 
		CLA_PIN_SM			= (byte)0x94, 
		CLA_ISO7816_ENC_SM	= (byte)0xA4, 
		CLA_ENC_SM			= (byte)0xA0,
		CLA_PROPRIETARY_SM	= (byte)0x84; 

	/**
	 * <b>Static P1 Parameters</b>
	 */
	public static final byte 
		SELECT_P1			= (byte)0x00, 
		INITIALIZE_P1		= (byte)0x01, 
		START_TUI_P1		= (byte)0x11, 
		ADD_IMAGE_P1		= (byte)0x12, 
		CLEAR_IMAGE_P1		= (byte)0x20, 
		ADD_TOUCH_P1		= (byte)0x13;
	
	public static final boolean 	DEBUG = false;
	
	/**
	 * <b>Static Status Words (SW)</b>
	 */
	public static final short
		SW_SUCCESS 				=  (short)0x9000,
		SW_TUI_END 				=  (short)0x6B80,
		SW_TUI_CONTINUE 		=  (short)0x6B10,
		SW_TUI_CANCEL 			=  (short)0x6B11,
		SW_NOTSUPPORT_TUI 		=  (short)0x6B00,
		SW_UNKNOWN 				=  (short)0x6F00,
		SW_UNKNOWN_RESOURCE 	=  (short)0x6B01;

	public static final byte TBASE_SUPPORT_TUI = (byte)(0x01<<1);
	/**
	 * Same value as the uuid local in OpenDevice(), where the TA is installed under the name "ta_"
	 * followed by this id.
	 */
	public static final String uuidSmartOne				= "54750013000100010000000000000016";
	
	static {
		// A load failure is caught and dropped here; the native methods then throw
		// UnsatisfiedLinkError when first called.
		try{	System.loadLibrary("Tee"); }
		catch(UnsatisfiedLinkError error)	 {
		}
		
		try{	System.loadLibrary("TAPJavaClient"); }
		catch(UnsatisfiedLinkError error)	 {
		}
	}
	
	public Context           	m_Context;
	public InstallTAListener 	m_TAInstallListener;
	/**
	 * UUID of the trustlet the session was opened for, or null when none is open;
	 * IsOpenTrustlet(), CloseTrustlet() and CloseSession() all key off it.
	 */
	public String 				m_strUUID = null;
	/**
	 * Boxed flag returned by IsValid() and Connect(); it becomes true only from teeOpen()'s result
	 * in OpenTrustlet() and is reset to false on every close path.
	 */
	public Boolean				m_nOpenDevice = false;
	public boolean				m_bCreated = false;
	
	// Constructor
	public TAPClient(Context _context, ITAPConstants _constants, InstallTAListener _listener){
		m_Context = _context;
		m_TAInstallListener = _listener;

		// These static setters run on every construction, and the Debug() flag set here decides
		// whether Execute() and the close methods log.
		TrustZoneConstants.SetTest(_constants.IsStaging());
		TrustZoneConstants.SetDebug(_constants.DEBUG());
	}
	
	public boolean IsValid(){
		return m_nOpenDevice;
	}

    /**
     * Reads the status word from the last two bytes of an Execute() result, combining them through
     * ByteUtils.ByteArray2Short; fewer than two bytes gives 0, and a null array throws
     * NullPointerException.
     */
    public static short GetSW(byte[] _col){
    	if(_col.length < 2)
    		return 0;
    	
    	byte[] bytessw = new byte[2];
    	bytessw[0] = _col[_col.length-2];
    	bytessw[1] = _col[_col.length-1];
    	
		int ntmpSw = ByteUtils.ByteArray2Short(bytessw);
		return (short)ntmpSw;
	}    
	 
	// Throws
	public final void ThrowTAException(String _message, int _error) throws TAException {
		TAException tex = new TAException(_message, _error);
		throw tex;
	}
	
	/**
	 * _error becomes the exception code while _error2 is appended to the message in hex, so ("Open
	 * failed", 1, 0x6b00) throws code 1 with message "Open failed 6b00" prefixed by "0x".
	 */
	public final void ThrowTAException(String _message, int _error, int _error2) throws TAException {
		_message = String.format("%s 0x%x", _message, _error2);
		
		TAException tex = new TAException(_message, _error);
		throw tex;
	}
	
	/**
	 * Returns everything before the trailing two status bytes, e.g. a 7-byte response gives its
	 * first 5 bytes; a response of two bytes or fewer gives an empty array.
	 */
	public static byte[] GetDATA(byte [] _col){
		if(_col.length <= 2 )
			return new byte[0];
		
		byte [] bytesdata = new byte[_col.length-2];
		System.arraycopy(_col, 0, bytesdata, 0, bytesdata.length);
		return bytesdata;
	}
	
	public void CloseDevice(boolean _bCloseTA){
		// When the UUID matches, CloseTrustlet() already runs teeClose() and clears m_nOpenDevice,
		// so the check below then skips a second teeClose().
		if(_bCloseTA == true && m_strUUID != null){
			CloseTrustlet(m_strUUID);
		}

		if(m_nOpenDevice == true){
			teeClose();
			if(TrustZoneConstants.Debug())
				SPPALog.d(TAG, "CloseDevice");

		}
		// Cleared in every case, so IsValid() is false after any CloseDevice() call.
		m_nOpenDevice = false;
	}
	
	public boolean Connect() throws TAException {
		// Passes false so a session that is already open is kept instead of being closed and
		// reinstalled.
		return OpenDevice(false);
	}
	
	public void Disconnect(){
		CloseDevice(true);
	}
	
	/**
	 * Uses a 4096-byte response buffer, the same limit the six-argument overload enforces on a
	 * non-negative native result.
	 */
	@Deprecated
	public final synchronized byte [] Execute(byte _cla, byte _ins, byte _ntype, byte _status, byte[] _input) throws TAException{
		return Execute(_cla, _ins, _ntype, _status, _input, 4096);
	}

	// Execute
	public final synchronized byte [] Execute(byte _cla, byte _ins, byte _ntype, byte _status, byte[] _input, int _responseLen) throws TAException{
		// The native call always gets at least one byte of input: null or empty input becomes a
		// single zero byte.
		if(_input == null){
			_input = new byte[1];
		}
		else if(_input != null && _input.length == 0){
			_input = new byte[1];
		}
				
		// Clamped to one so the output buffer handed to teeExecute() is never zero-length.
		if(_responseLen <= 0){
			_responseLen = 1;
		}
				
		byte[] output = new byte[_responseLen];

		if(TrustZoneConstants.Debug()){
			SPPALog.i_f(TAG, "Execute() REQUEST : %s %02X, %02X, %02X, %02X INPUT   [%d] %s [%d]", this.m_strUUID, _cla, _ins, _ntype, _status, _input.length, ByteUtils.BytesToHexString(_input), _responseLen);
		}
		
		int nRet = teeExecute(_cla, _ins, _ntype, _status, _input, output);
		
		// A negative result carries the output length in the upper 16 bits and the SW in the lower 16 bits (inverted)
		if(nRet < 0){
			int ntmpRet = ~nRet;
			byte[] bPrefix = new byte[2];
			// Example: if ~nRet is 0x00026B80, nTotalReturn is 2 and nSW is 0x6B80, so two output
			// bytes are copied and the bytes from ByteUtils.ByteArray(nSW) follow them in a 4-byte
			// result.
			short nTotalReturn = (short)(ntmpRet>>16);
			short nSW = (short)ntmpRet;
			byte[] bRet = new byte[nTotalReturn+bPrefix.length];
			
			if(TrustZoneConstants.Debug()){
				SPPALog.d_f(TAG, "Execute() RESPONSE UUID : %s", this.m_strUUID);
				String strVal = ByteUtils.BytesToHexString(bRet);
				SPPALog.d_f(TAG, "Execute() RESPONSE OUTPUT  [%d] %s", bRet.length, strVal);
			}
			
			String strError = String.format("0x%08x", nSW);
			// Logged whenever the native result is negative, whatever the debug flag says; the
			// partial output plus SW is returned instead of thrown.
			SPPALog.e(TAG, "Execute() RESPONSE Error : " + strError);
			
			if(nTotalReturn != 0){
				System.arraycopy(output, 0, bRet, 0, nTotalReturn);
			}
			
			bPrefix = ByteUtils.ByteArray(nSW);
			System.arraycopy(bPrefix, 0, bRet, nTotalReturn, bPrefix.length);
			
			if(TrustZoneConstants.Debug()){
				String strVal = ByteUtils.BytesToHexString(bRet);
				SPPALog.i_f(TAG, "Execute() RESPONSE OUTPUT w/SW  [%d] %s", bRet.length, strVal);
			}
			
			return bRet;
		}
		
		// A non-negative result is the count of output bytes; counts above 4096 are rejected even
		// when a larger _responseLen buffer was supplied.
		if(nRet > 4096){
			throw new TAException("Wrong Response Length", nRet);
		}

		byte[] bPrefix = new byte[2];
		byte[] bRet = new byte[nRet+bPrefix.length];
		
		if(TrustZoneConstants.Debug()){
			SPPALog.d_f(TAG, "Execute() RESPONSE : %s", this.m_strUUID);
		}
		
		if(TrustZoneConstants.Debug()){
			SPPALog.d_f(TAG, "Execute() OUTPUT  [%d] %s", nRet, ByteUtils.BytesToHexString(output));
		}		
		
		System.arraycopy(output, 0, bRet, 0, nRet);
		// The success result carries no SW of its own, so SW_SUCCESS is appended to keep the same
		// output-then-SW layout as the error path; nRet 5 gives a 7-byte array.
		bPrefix = ByteUtils.ByteArray(SW_SUCCESS);
		System.arraycopy(bPrefix, 0, bRet, nRet, bPrefix.length);
		
		if(TrustZoneConstants.Debug()){
			SPPALog.i_f(TAG, "Execute() RESPONSE OUTPUT w/SW [%d] %s", bRet.length, ByteUtils.BytesToHexString(bRet));
		}

		return bRet;
	}
	
	/**
	 * Only starts TA install or update and does not open the session, so the returned flag
	 * reflects a session already opened by OpenTrustlet(). With _bReOpenDevice set, an open device
	 * is closed first so the install path runs again.
	 */
	private boolean OpenDevice(boolean _bReOpenDevice) throws TAException{
		if(_bReOpenDevice && m_nOpenDevice == true){
			CloseDevice(false);
		}

		if(m_nOpenDevice == false){
			
	        SPPALog.d_f(TAG, "Initialize THPAgent");
	        
	        // A new agent is created on each call; the install outcome goes to
	        // m_TAInstallListener, and in TAPConnector that listener then calls OpenTrustlet().
	        THPAgent tAgent = new THPAgent(m_Context);
	        String uuid = "54750013000100010000000000000016";
			
			try{
				tAgent.setServerUrl(ServerUrl.of("https://tam.cgbe.talnobex.com/tam-server/otav2/enrollment/{suid}/{l2uuid}"));
			    tAgent.setServerCA("-----BEGIN CERTIFICATE-----\n" +
			            "MIIDcjCCAlqgAwIBAgIEEjRWADANBgkqhkiG9w0BAQsFADA/MQswCQYDVQQGEwJV" + 
			            "SzEaMBgGA1UECgwRVHJ1c3RvbmljIExpbWl0ZWQxFDASBgNVBAMMC1RMUyBSb290" + 
			            "IENBMB4XDTEzMDIyNzE2MzY1MVoXDTM4MDIyMTE2MzY1MVowPzELMAkGA1UEBhMC" + 
			            "VUsxGjAYBgNVBAoMEVRydXN0b25pYyBMaW1pdGVkMRQwEgYDVQQDDAtUTFMgUm9v" + 
			            "dCBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMaJYI6y7hxdxBoI" + 
			            "nTkiYhL2qhBtD0Kcmfx+NTiUUkO+9u9qSyzbsN7kfgpsLO8Eq3AGg72zEjayXDfz" + 
			            "mlHW1CnO/0nWDiM4b4hDhpJRspE2BCnKvAHAvcQeGpzX5hhZLYh51Zrn/pOLCvoR" + 
			            "9XV1inlw6M0+M9A5n11l6tEEWGbgWRnna+LJFX+bSGnihP1Be2nHsVnqcIDMo/hz" + 
			            "Cj2ZX2G95e+UVPIc9JK/SVqFzYHltNjUyOFG7jGOncDhdG9vgHUoiikr6ZF7NHao" + 
			            "vqxhIOiiK2tDVos//3/PgjrVwPkAJlVenMLpfEdxCtwyHO2frQpmkHc1eWFD5NGd" + 
			            "8vzh2qECAwEAAaN2MHQwHQYDVR0OBBYEFE9Csq2lSvztAMSjVdll4sxTPwvbMB8G" + 
			            "A1UdIwQYMBaAFE9Csq2lSvztAMSjVdll4sxTPwvbMA8GA1UdEwEB/wQFMAMBAf8w" + 
			            "DgYDVR0PAQH/BAQDAgIEMBEGCWCGSAGG+EIBAQQEAwICBDANBgkqhkiG9w0BAQsF" + 
			            "AAOCAQEAQrnIh4jpJtNf6hqnCpmwmQFD4456gFh0B3cmQnVvkfDCApJ+9G3xSsaL" + 
			            "8LJRvK6c/pAV9p+0pvh3ftV4MFSw9AytZrihsrVykxlI1UGRHJmDO1hRh5QlfbMV" + 
			            "fstHI0W8ec2Al41g3C9pM+FgBBKIoG6ewpDlaUbMXk8033jf/OIyF5HTeQYqr788" + 
			            "/ykFY32Mz0lpC2GdIeRThlK4ka63WuffdtKAayyPcitMeZtajJpa7s02MZF9Dd5s" + 
			            "hISypnUvXAN/BZXIwQXSAOqajTGEv3X/wLyasm3nkEX29IgDvknLBoqnTS9rD2LQ" + 
			            "4BnqNQubr5XROBOlwdkrHTveN4Y9pA==\n" + 
			            "-----END CERTIFICATE-----");
				// The server URL and CA are set on the agent before this call, which names the TA
				// "ta_" plus the uuid above.
				tAgent.installOrUpdateTA("ta_" + uuid, m_TAInstallListener, TEEMode.SWP, true);
			}
			catch(Exception e){
				SPPALog.e(e);
				// Any failure, including one from the agent setters, surfaces as a TAException
				// with code SW_UNKNOWN and the original message.
				throw new TAException(e.getMessage(), SW_UNKNOWN);
			}
		}
		
		return m_nOpenDevice;
	}
	
	/**
	 * True only when a session is open for exactly this UUID; a null argument yields false.
	 */
	public final boolean IsOpenTrustlet(String _strUUID){
		if(m_strUUID == null){
			return false;
		}
		
		String strUUID = m_strUUID;
		return strUUID.equals(_strUUID);
	}
	
	public final void CloseTrustlet(String _strUUID){
		if(TrustZoneConstants.Debug()) SPPALog.d(TAG, "CloseTrustlet, UUID:"+_strUUID);
		
		// A different UUID leaves the session open; a null _strUUID throws NullPointerException
		// here.
		if(_strUUID.equals(m_strUUID) == false){
			return;
		}
	
		teeClose();
		m_nOpenDevice = false;
		m_strUUID = null;
	}

	/**
	 * Unlike CloseTrustlet(), closes whatever session is recorded without checking its UUID, and
	 * does nothing when none is.
	 */
	public final void CloseSession(){
		if(TrustZoneConstants.Debug()) SPPALog.d(TAG, "CloseSession");
		
		if(m_strUUID == null) return ;
		
		teeClose();
		m_nOpenDevice = false;
		m_strUUID = null;
	}
	/*
	* @return true, if the trustlet was opened
	* @param _strUUID  the trustlet UUID
	*/
	public boolean OpenTrustlet(String _strUUID) {
		if(TrustZoneConstants.Debug()) SPPALog.d(TAG, "OpenTrustlet, UUID:"+_strUUID);
		
		// The UUID is recorded before teeOpen(), so it stays set even if teeOpen() throws; in that
		// case the exception is printed and m_nOpenDevice keeps its previous value.
		m_strUUID = _strUUID;
		try {
			m_nOpenDevice = teeOpen(m_strUUID);
		} catch (TAException e) {
			e.printStackTrace();
		}
		
		return m_nOpenDevice;
	}

	// Native Methods
	private native boolean teeOpen(String _strUUID) throws TAException;
	/**
	 * Returns the output length when non-negative, or the inverted length/SW pair that Execute()
	 * decodes when negative.
	 */
	private native int teeExecute(byte _cla, byte _ins, byte _ntype, byte _status,  byte[] _input, byte[] _output);
	private native void teeClose();
}
