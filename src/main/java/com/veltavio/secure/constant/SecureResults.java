/*
 * Carries one operation outcome as an error number and a message, and defines the result codes
 * used across the library. Zero and positive codes mean success and negative codes mean failure,
 * which is the rule IsSuccess applies. The failure codes are small offsets from four negative
 * bases, so each group stays in its own range. GetErrorMsg maps only some of the codes to fixed
 * text.
 */
package com.veltavio.secure.constant;

public class SecureResults {
	public int m_nErrorNo = 0;
	public String m_szErrorMessage = "";

	public static final int WAIT_CALLBACK = 1;
	public static final int SUCCESS = 0;

	public static final int SUCCESS_WRONG_HASH = 5;
	public static final int SUCCESS_MATCH_QNA = 8;

	public static final int FAILED_INITIALIZE = -268435440 - 14;
	public static final int FAILED_SELECT = -268435440 + 1;
	public static final int FAILED_CONNECTION = -268435440;
	public static final String CONNECTION_FAILED = "ConnectionFailed";
	public static final String CARD_NO_RESPONSE = "CARD_NO_RESPONSE";
	
	public static final int FAILED_DOWNLOAD_APPHASH = -268435440 - 12;
	public static final int FAILED_MATCH_APPHASH = -268435440 - 11;
	public static final int FAILED_NOT_SUPPORT_FUNCTION = -268435440 - 10;
	public static final int FAILED_WRONG_PARAM = -268435440 - 9;

	public static final int FAILED_MATCH_QNA = -268435440 - 8;

	public static final int FAILED_NOK = -268435440 - 7;
	public static final int FAILED_QNA_NOK = -268435440 - 6;
	public static final int FAILED_ROOTING_DETECTIVE = -268435440 - 13;

	public static final int FAILED_NOT_SUPPORT_MEDIA = -268435440 - 5;
	public static final int FAILED_UNKNOWN = -268435440 - 15;


	public static final int FAILED_ROOTPA_CONNECT = -16777216 + 1;  //Failed to connect rootpa.
	public static final int FAILED_ROOTPA_CONNECT_SE = -16777216 + 2;
	public static final int FAILED_NO_ROOTPA = -16777216 + 3;
	
	
	public static final int FAILED_REQUIRED_PASSWORD = -1048576 + 4;
	public static final int FAILED_NOT_INITIALIZE_MEDIA = -1048576 + 3;
	public static final int FAILED_NOT_SETPASSWORD = -1048576 + 2;
	public static final int FAILED_NOT_INSTALLED = -1048576 + 1;
	public static final int FAILED_NEED_SEIO_AGENT = -65536 + 1;
	public static final int FAILED_NEED_TSM_PROXY = -65536 + 2;
	public static final int FAILED_NEED_MOCA_TSM = -65536 + 3;
	
	
	public SecureResults(int nErrorNo, String szMessage) {
		m_nErrorNo = nErrorNo;
		m_szErrorMessage = szMessage;
	}

	public String GetDetailedMessage() {
		// Appends the number in parentheses to the message. For example, FAILED_WRONG_PARAM with
		// its text gives "Wrong parameter value(-268435449)", since -268435440 - 9 = -268435449.
		return toString() + "(" + GetErrorNo() + ")";
	}

	public int GetErrorNo() {
		return m_nErrorNo;
	}

	public boolean IsSuccess() {
		// Any non-negative code passes, so WAIT_CALLBACK (1), SUCCESS_WRONG_HASH (5) and
		// SUCCESS_MATCH_QNA (8) all count as success.
		return (this.GetErrorNo() >= 0);
	}

	public String toString() {
		return m_szErrorMessage;
	}

	/**
	 * Only the codes named in the switch get text. Any other number, such as FAILED_NOK or
	 * FAILED_NEED_TSM_PROXY, falls through and returns the empty string created below. The
	 * constants can serve as case labels because each is a compile-time int.
	 */
	public static String GetErrorMsg(int nErrorNo) {
		String strMessage = new String();
		switch (nErrorNo) {
		case SUCCESS:
			strMessage = "SUCCESS";
			break;
		case WAIT_CALLBACK:
			strMessage = "Wait Callback Response";
			break;
		case FAILED_ROOTPA_CONNECT:
			strMessage = "Not Accessible Root PA";
			break;
		case FAILED_ROOTPA_CONNECT_SE:
			strMessage = "Root PA is not able to connect SE";
			break;
		case FAILED_NO_ROOTPA:
			strMessage = "Root PA is not Exist";
			break;

		case FAILED_UNKNOWN:
			strMessage = "Unknown Error";
			break;
		case FAILED_INITIALIZE:
			strMessage = "Failed Initialized";
			break;
		case FAILED_ROOTING_DETECTIVE:
			strMessage = "Detected Rooting";
			break;
		case FAILED_WRONG_PARAM:
			strMessage = "Wrong parameter value";
			break;
		case FAILED_DOWNLOAD_APPHASH:
			strMessage = "Failed download App Hash";
			break;
		case FAILED_MATCH_APPHASH:
			strMessage = "Failed match App Hash";
			break;
		case FAILED_NOT_SUPPORT_FUNCTION:
			strMessage = "Not Support this function in This Instance";
			break;
		}

		return strMessage;
	}
}
