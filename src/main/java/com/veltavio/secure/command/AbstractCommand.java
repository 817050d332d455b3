/*
 * Base for smart-card commands: run(cb) stores the callback, connects, selects the card manager
 * and then the configured applet, calls the subclass's run() for its APDU exchange, and hands the
 * final response to OnResult. Failures are reported through OnError instead of being thrown.
 * Transmit sends each APDU through the shared ATConnector and records its hex form for error
 * traces. On a 6Cxx status it resends with the card's suggested Le. OnResult splits a response
 * into data bytes and the trailing two-byte status word, which GetBytes, GetString and CheckResult
 * then check against 9000.
 */
package com.veltavio.secure.command;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.media.impl.ATConnector;
import com.veltavio.secure.util.ByteUtils;

import kr.co.cymetor.utils.BinaryUtil;

public abstract class AbstractCommand implements ICommand {
	public static final String TAG = AbstractCommand.class.getSimpleName();

	public	static final byte CLA_NORMAL        = (byte) 0x00;
	public	static final byte CLA_ISO7816_SM    = (byte) 0x04;
	public	static final byte CLA_NORMAL_SM80   = (byte) 0x80;
	public	static final byte CLA_PIN_SM        = (byte) 0x94;
	public	static final byte CLA_PROPRIETARY_SM= (byte) 0x84;
	public	static final byte CLA_ENC_SM        = (byte) 0xA0;
	public	static final byte CLA_ISO7816_ENC_SM= (byte) 0xA4;

	public static final byte INS_SELECT        = (byte) 0xA4;
	public static final byte INS_MUTUAL_AUTH   = (byte) 0x82;
	public static final byte INS_GET_CHALLENGE = (byte) 0x84;
	
	public 	static final byte INS_GET_MODULUS	= (byte) 0x10;

	public 	static final byte INS_INITIALIZE    = (byte) 0xFA;
	public 	static final byte INS_ISSUE_OTP     = (byte) 0x32;
	public 	static final byte INS_SET_KEY       = (byte) 0x30;
	public 	static final byte INS_OPERATE_AES   = (byte) 0x3e;
	public 	static final byte INS_GEN_OTP_DS    = (byte) 0x3A;
			
	public static final int SW_NEED_LE			= (int) 0x6C00;
	public static final int SW_RESULT_SUCCESS	= (int) 0x9000;
	public static final int SW_NOTSETTING_HASH	= (int) 0x6400;
	public static final int SW_WRONG_PASSWORD	= (int) 0x63C0;
	public static final int SW_WRONG_VERSION	= (int) 0x6401;
	public static final int SW_WRONG_HASH		= (int) 0x6402;
	public static final int SW_CONDITIONS_NOT_SATISFIED	= (int) 0x6985;

	public static final int SW_ERROR_NOT_FOUND_AID	= (int) 0x6A88;
	public static final int SW_ERROR_LENGTH			= (int) 0x6700;
	public static final int SW_NO_FILE					= (int) 0x6A82;
	public static final int SW_FILE_NOT_FOUND			= (int) 0x6A82;
	public static final int SW_INCORRECT_P1P2			= (int) 0x6A86;

	public static final int SW_CLA_NOT_SUPPORTED = 28160;
	public static final int SW_PIN_NOT_SETTING 	= (int) 0x63CF;
	public static final int SW_INCORRECT_SM 	= (int) 0x6988;
	public static final int SW_RSA_NOT_SUPPORT 	= (int) 0x6f01;
	public static final int SW_CARD_EXCEPTION 	= (int) 0x6f00;
	public static final int SW_LOGICAL_CHANNEL_NOT_SUPPORTED = (int) 0x6881;
	public static final int SW_SECURITY_STATUS_NOT_SATISFIED = (int) 0x6982;

	public static final short SW_SUCCESS 		= (short) 0x9000;
	public static final String SELECT_FAILED 	= "Select Failed";
	
	/**
	 * Static, so every instance shares one value: each constructor overwrites it with its own
	 * class name, and LOG_TAG() returns whatever the most recent one set.
	 */
	public static String LOG_TAG 				= "";
	
	public byte[] m_byteData        = null;
	/**
	 * Hex form of the last APDU sent by Transmit, included in OnError's trace.
	 */
	public String m_hexData 		= "";
	public byte[] m_byteOut         = null;
	/**
	 * Whole last response including status bytes; m_byteOut holds the same without them and
	 * m_nResult holds its status word, all set by OnResult.
	 */
	public byte[] m_byteResult      = null;
	public int    m_nResult         = 0;
	public byte CLA              = CLA_NORMAL;
	public byte INS              = 0;
	public byte P1               = 0;
	public byte P2               = 0;
	public byte LE               = 0;
	
	public ATConnector m_Card   = null;
	public ICommandCallback m_Callback   = null;

	public AbstractCommand(IConnector c) {
		// The cast requires the connector passed in to be an ATConnector, otherwise a
		// ClassCastException is thrown here.
		this.m_Card = (ATConnector) c;
		LOG_TAG = this.getClass().getSimpleName();
	}

	/**
	 * Drops the trailing two status bytes: a five-byte response 01 02 03 90 00 yields 01 02 03,
	 * and a response of two bytes or fewer yields an empty array.
	 */
	public static final byte[] GetByteOut(byte[] response) {
		byte[] ret = null;
		if (response.length > 2) {
			ret = new byte[response.length - 2];
			System.arraycopy(response, 0, ret, 0, ret.length);
		} else {
			ret = new byte[0];
		}
		return ret;
	}

	/**
	 * Takes the last two bytes as the status word, so 01 02 90 00 gives the value of 90 00; a
	 * response shorter than two bytes gives 0, which never counts as success.
	 */
	public static final int GetSW(byte[] response) {
		if (response.length < 2) {
			return 0;
		}
		byte[] sw = new byte[2];
		sw[0] = response[response.length - 2];
		sw[1] = response[response.length - 1];
		int nSW = ByteUtils.ByteArray2Short(sw);
		return nSW;
	}
	
	/**
	 * Concatenates header, data and Le as hex for error reports; no Lc byte is included.
	 */
	private String convertApduToHexString(byte CLA, byte INS, byte P1, byte P2, byte[] data, byte Le) {
        String ret="";
        ret+= ByteUtils.ByteToHexString(CLA);
        ret+= ByteUtils.ByteToHexString(INS);
        ret+= ByteUtils.ByteToHexString(P1);
        ret+= ByteUtils.ByteToHexString(P2);
        ret+= ByteUtils.BytesToHexString(data);
        ret+= ByteUtils.ByteToHexString(Le);
        return ret;
	}

	/**
	 * Compares m_nResult, set by OnResult, against 9000 and otherwise throws with the last request
	 * bytes and the failing status, so GetBytes and GetString only return data from a successful
	 * response.
	 */
	public final void CheckResult() throws CardException {
		if (!this.IsSuccess(this.GetResult())) {
			throw new CardException(LOG_TAG(), this.m_Card.GetRequest(), this.GetResult());
		}
	}

	public final int Connect() {
		// Without a connector this returns -1, which run treats as a connection failure because it
		// requires a status of at least 1.
		if(m_Card == null) return -1;	
		return m_Card.Connect();
	}

	public final byte[] GetBytes() throws CardException {
		this.CheckResult();
		return m_byteOut;
	}

	public final byte[] GetDataBytes() throws CardException {
		return this.GetBytes();
	}

	public final String GetDataString() throws CardException {
		return this.GetString();
	}

	public final int GetResult() {
		return this.m_nResult;
	}

	public final byte[] GetResultBytes() {
		return this.m_byteResult;
	}

	public final int GetStatus() {
		return this.m_Card.ConnectionStatus();
	}

	public final String GetString() throws CardException {
		this.CheckResult();
		return new String(this.m_byteOut);
	}

	/** 최종 응답의 SW Result 만 확인 */
	public final boolean IsResponseSuccess(byte[] response) {
		// A null response is logged and treated as failure rather than thrown.
		if (response == null) {
			ATLog.e(LOG_TAG(), "IsResponseSuccess() fail!! : response is null");
			return false;
		}
		if (IsSuccess(GetSW(response))) {
			return true;
		}
		return  false;
	}

	/** Command Result 값이 유효한 값인지 체크 */
	public final boolean IsSuccess() {
		return IsSuccess(this.GetResult());
	}

	public String LOG_TAG() {
		return LOG_TAG;
	}

	/**
	 * Builds a trace of media type, connection and storage status, last APDU hex, exception
	 * message, selected applet bytes and last request, with an empty string for each missing
	 * piece; m_Callback must already be set by run.
	 */
	public void OnError(int errorCode, String errorMessage, SecureException ex) {
		byte[] aid	= m_Card.getSelectedApplet();
		byte[] req	= this.m_Card.GetRequest();

		ATLog.d_f(TAG, "sendData %s", BinaryUtil.toHexString(req));
		m_Callback.OnError(errorCode, errorMessage, 
				String.format("Transmit[%d:%d:%d:%s] [%s] SelectedAppletFCI[%s] Request[%s]"
						,m_Card.GetMediaType()
						,m_Card.ConnectionStatus()
						,m_Card.StorageStatus()
						,m_hexData
						,((ex==null)?"":ex.getMessage())
						,((aid ==null)?"":BinaryUtil.toHexString(aid))
						,((req ==null)?"":BinaryUtil.toHexString(req) )
				));
	}

	public void OnResult(byte[] response) {
		// All three fields are filled before the callback, so the callback can call GetBytes,
		// GetString or GetResult on this command.
		this.m_byteResult = response;
		this.SetResult(GetSW(response));
		this.m_byteOut = GetByteOut(response);
		this.m_Callback.OnResult(response);
	}

	public void OnTransmit(String message, byte[] response) {
		ATLog.d(LOG_TAG, "<JYH> OnTransmit::message[" + message + "] data[" + ByteUtils.BytesToHexString(response) + "]");
	}

	public byte[] SelectApplet() throws SecureException{

		ATConnector connector = (ATConnector) m_Card;
		byte[] response = null;

		// The AID comes from the connector's constants; a non-9000 status becomes a CardException
		// carrying SELECT_FAILED and that status.
		byte[] aid = connector.getConstants().GetAID();
		response = connector.Select((byte) 0x80, aid);
		
		if (connector.getConstants().DEBUG())
			ATLog.i(LOG_TAG(), String.format("SELECT: %02x(%03d) : %s", response.length, response.length,
					ByteUtils.BytesToHexString(response)));
		
		if (!IsResponseSuccess(response)) {
			throw new CardException(SELECT_FAILED, this.m_Card.GetRequest(), GetSW(response));
		}
		return response;
	}

	public void SetResult(int result) {
		this.m_nResult = result;
	}

	public final byte[] Transmit(byte CLA, byte INS, byte P1, byte P2, byte[] byteData) throws SecureException {
		// Sends with Le 0.
		return Transmit(CLA, INS, P1, P2, byteData, (byte) 0x00);
	}


	@Override
	public final synchronized void run(ICommandCallback cb) {
		byte[] response = null;
		ATLog.d(LOG_TAG, "<JYH> AbstractCommand::run {");
		m_Callback = cb;		
		int status = Connect();
		ATLog.d(LOG_TAG, "<JYH> AbstractCommand::run - Connect("+status+")");
		if (status < 1) {
			OnError(-268435440, "ConnectionFailed", null);
			return;
		}
		try {
			// The card manager is selected before the applet; a failure at either step ends the
			// run with the same error code.
			response = ((ATConnector)m_Card).SelectCard();
			OnTransmit("Select CARD_MANAGER", response);			
			if (!IsResponseSuccess(response)) {
				Disconnect();
				OnError(-268435439, LOG_TAG() + " : Select Applet AID_CARD_MANAGER failed", null);
				return;
			}
		} catch (SecureException e) {
			Disconnect();
			OnError(-268435439, LOG_TAG() + " : Select Applet AID_CARD_MANAGER failed", e);
			return;
		}
		try {
			response = SelectApplet();
			OnTransmit("Select APPLET", response);			
			if (!IsResponseSuccess(response)) {
				Disconnect();
				OnError(-268435439, LOG_TAG() + " : Select APPLET failed", null);
				return;
			}
		} catch (SecureException e) {
			OnError(-268435439, LOG_TAG() + " : Select Applet failed", e);
		    Disconnect();
			ATLog.d(LOG_TAG, "<JYH> AbstractCommand::run - Disconnect1");
			return;
		}
		try {
			// The subclass's return value must include its status bytes, because OnResult reads
			// the last two as the result.
			OnResult(run());
		} catch(SecureException se) {
			OnError(-268435439, LOG_TAG() + " : Command Run failed", se);
		}
		finally {
			Disconnect();
			ATLog.d(LOG_TAG, "<JYH> AbstractCommand::run - Disconnect");
		}
		ATLog.d(LOG_TAG, "<JYH> AbstractCommand::run }");
	}

	/** 최종 응답의 SW Result 만 확인 */
	public static final boolean IsSuccess(byte[] response) {
		return IsSuccess(GetSW(response));
	}

	/** Sends the APDU; on a bare 6Cxx status it resends with Le set to xx. */
	public final byte[] Transmit(byte CLA, byte INS, byte P1, byte P2, byte[] byteData, byte Le) throws SecureException {
		byte[] buf = byteData;
		// A null body is sent as an empty array, so the logging and hex conversion below need no
		// null checks.
		if (buf == null) buf = new byte[]{};
		byte[] response = null;

		if (m_Card.getConstants().DEBUG())
			ATLog.i(LOG_TAG(), String.format("REQUEST : %02x(%03d) : %02X%02X%02X%02X %02X %s"
					,buf.length,buf.length
					,CLA,INS,P1,P2
					,buf.length,ByteUtils.BytesToHexString(buf)));
		m_hexData = convertApduToHexString(CLA, INS, P1, P2, buf, Le);
		response = m_Card.Transmit(CLA, INS, P1, P2, buf, Le);
		if (m_Card.getConstants().DEBUG()) {
			if (GetSW(response) != SW_RESULT_SUCCESS) {
				ATLog.e(LOG_TAG(), String.format("RESPONSE: %02x(%03d) : %s", response.length, response.length,
						ByteUtils.BytesToHexString(response)));
			} else {
				ATLog.i(LOG_TAG(), String.format("RESPONSE: %02x(%03d) : %s", response.length, response.length,
						ByteUtils.BytesToHexString(response)));
			}
		}
		
		if (response.length == 2) {	// 2바이트만 내린 경우 응답데이터의 길이를 의미하는 RC는 6Cxx가 된다.
			int rc = GetSW(response);
			// Masking keeps only the high byte, so a reply 6C 10 gives 0x6C10 & 0xFF00 = 0x6C00
			// and the same APDU is resent with Le 0x10; any other two-byte status is returned
			// unchanged.
			if ((rc & 0xff00) == SW_NEED_LE ) {
				return Transmit(CLA, INS, P1, P2, buf, (byte) (rc & 0x00ff));
			}
		}
		return response;
	}


	/**
	 * Only 9000 counts as success; other 9xxx or 61xx statuses do not.
	 */
	public static final boolean IsSuccess(int result) {return SW_RESULT_SUCCESS == result;}
	public final int Disconnect() {
		return 0;
	}
	/**
	 * Each command implements this to send its own APDUs via Transmit after run(cb) has selected
	 * the applet; a SecureException thrown here is reported through OnError.
	 */
	public abstract byte[] run() throws SecureException;
}
