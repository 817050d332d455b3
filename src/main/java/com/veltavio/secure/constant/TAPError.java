package com.veltavio.secure.constant;

/**
 * Codes and messages are paired by the shared suffix, e.g. ERROR_CODE_A010 with
 * ERROR_MESSAGE_A010.
 */
public class TAPError {

	public class ErrorCode {

		/**
		 * Four-character code meaning no error. Every error code keeps the same four-character
		 * form.
		 */
		public static final String NORMAL_ERROR_CODE = "0000";

		// Channel open Error
		public static final String ERROR_CODE_A010 = "A010";

		// Card ICC Manager Applet Select Error
		public static final String ERROR_CODE_A020 = "A020";

		// Applet Select Error
		public static final String ERROR_CODE_A030 = "A030";

		// GetChallenge Error
		public static final String ERROR_CODE_A110 = "A110";

		// CR is Null
		public static final String ERROR_CODE_A111 = "A111";

		// Register TA Mutual Auth Error
		public static final String ERROR_CODE_A120 = "A120";

		// Register TA Mutual Auth Error (Wrong Response)
		public static final String ERROR_CODE_A121 = "A121";

		// Select File By OC Error
		public static final String ERROR_CODE_A210 = "A210";

		// Select File By Index Error
		public static final String ERROR_CODE_A211 = "A211";

		// Issue Error 1(Already Exist TA Data)
		public static final String ERROR_CODE_A310 = "A310";

		// Set Key Error
		public static final String ERROR_CODE_A320 = "A320";

		// Issue OTP Error
		public static final String ERROR_CODE_A330 = "A330";

		// Get Modulus Error
		public static final String ERROR_CODE_A340 = "A340";

		// TA Mutual Auth Error
		public static final String ERROR_CODE_A410 = "A410";

		// Generate OTP Error
		public static final String ERROR_CODE_A411 = "A411";

		// CMS Plain Error
		public static final String ERROR_CODE_A412 = "A412";

		// Dissue Error 1(TA Data Not Exist
		public static final String ERROR_CODE_A510 = "A510";

		// Get Modulus Error
		public static final String ERROR_CODE_A520 = "A520";

		// Dissue Error 2
		public static final String ERROR_CODE_A530 = "A530";

		// Register TA Install Or Update
		public static final String ERROR_CODE_A600 = "A600";

		// TZ Receive Data Length Error
		public static final String ERROR_CODE_A601 = "A601";

		// Not Support
		public static final String ERROR_CODE_A700 = "A700";

		// Invalid API Code
		public static final String ERROR_CODE_A701 = "A701";

		//Invalid Media Code
		public static final String ERROR_CODE_A702 = "A702";
		
		// Delete Applet Result
		public static final String ERROR_CODE_A800 = "A800";

		/**
		 * Matching text is ERROR_MESSAGE_A801.
		 */
		public static final String ERROR_CODE_A801 = "A801";

		public static final String ERROR_CODE_A802 = "A802";
		
		public static final String ERROR_CODE_A803 = "A803";
		
		public static final String ERROR_CODE_A804 = "A804";
		
		public static final String ERROR_CODE_A805 = "A805";
		
		public static final String ERROR_CODE_A806 = "A806";

		/**
		 * Matching text is ERROR_MESSAGE_A900.
		 */
		public static final String ERROR_CODE_A900 = "A900";

		public static final String ERROR_CODE_A901 = "A901";

	}

	/**
	 * Some texts repeat: A120 and A410, A340 and A520, A030 and A805. The text alone does not
	 * identify the code.
	 */
	public class ErrorMessage {

		// Channel open Error
		public static final String ERROR_MESSAGE_A010 = "Connection Fail";

		// Card ICC Manager Applet Select Error
		public static final String ERROR_MESSAGE_A020 = "Select Card Fail";

		// Applet Select Error
		public static final String ERROR_MESSAGE_A030 = "Select Applet Fail";

		// GetChallenge Error
		public static final String ERROR_MESSAGE_A110 = "Get Challenge Fail";

		// CR is Null
		public static final String ERROR_MESSAGE_A111 = "CR is Null";

		// Register TA Mutual Auth Error
		public static final String ERROR_MESSAGE_A120 = "MA Cryptogram is Null";

		// Register TA Mutual Auth Error (Wrong Response)
		public static final String ERROR_MESSAGE_A121 = "MutualAuth Fail";

		// Select File By OC Error
		public static final String ERROR_MESSAGE_A210 = "Select File By OC Fail";

		// Select File By Index Error
		public static final String ERROR_MESSAGE_A211 = "Select File By Index Fail";

		// Issue Error 1(Already Exist TA Data)
		public static final String ERROR_MESSAGE_A310 = "Already Exist Issued Data";

		// Set Key Error
		public static final String ERROR_MESSAGE_A320 = "Set Key Fail";

		// Issue OTP Error
		public static final String ERROR_MESSAGE_A330 = "Issue OTP Fail";

		// Get Modulus Error
		public static final String ERROR_MESSAGE_A340 = "Get Modulus Fail";

		// TA Mutual Auth Error
		public static final String ERROR_MESSAGE_A410 = "MA Cryptogram is Null";

		// Generate OTP Error
		public static final String ERROR_MESSAGE_A411 = "Generate OTP Fail";

		// CMS Plain Error
		public static final String ERROR_MESSAGE_A412 = "Analysis Generate OTP Fail";

		// Dissue Error 1(TA Data Not Exist)
		public static final String ERROR_MESSAGE_A510 = "Not Issued Data";

		// Get Modulus Error
		public static final String ERROR_MESSAGE_A520 = "Get Modulus Fail";

		// Dissue Error 2
		public static final String ERROR_MESSAGE_A530 = "Dissue OTP Fail";

		// Register TA Install Or Update
		public static final String ERROR_MESSAGE_A600 = "TA Install Or Update Fail";

		// TZ Receive Data Length Error
		public static final String ERROR_MESSAGE_A601 = "Wrong Response Length";

		// Not Support
		public static final String ERROR_MESSAGE_A700 = "Not Support";

		// Invalid API
		public static final String ERROR_MESSAGE_A701 = "Invalid API Code ";
		
		// Invalid Media Code
		public static final String ERROR_MESSAGE_A702 = "Invalid Media Code";
		
		// Delete Applet Result
		public static final String ERROR_MESSAGE_A800 = "Success Delete Applet";

		public static final String ERROR_MESSAGE_A801 = "Secure Storage Load Fail";

		public static final String ERROR_MESSAGE_A802 = "Transmit IO Exception";
		
		/**
		 * The text ends with a space, as ERROR_MESSAGE_A701 does. Exact comparisons must include
		 * it.
		 */
		public static final String ERROR_MESSAGE_A803 = "Closed Card Connection ";
		
		public static final String ERROR_MESSAGE_A804 = "Read More Data IOException";
		
		public static final String ERROR_MESSAGE_A805 = "Select Applet Fail";
		
		public static final String ERROR_MESSAGE_A806 = "Force Channel Close Fail";

		/**
		 * Differs from ERROR_MESSAGE_A010 "Connection Fail". Comparisons must use the exact text.
		 */
		public static final String ERROR_MESSAGE_A900 = "Connect Fail";

		/**
		 * Spelled differently from ERROR_MESSAGE_A802 "Transmit IO Exception".
		 */
		public static final String ERROR_MESSAGE_A901 = "Transmit IOException";

	}

}
