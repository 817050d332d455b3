/*
 * Holds shared configuration as static members: endpoint strings, XML attribute names and values,
 * log levels, flags and negative int error codes. CONNECT_LEVEL, LOG_LEVEL, ROOT_PA_LOG_LEVEL,
 * DEBUG_MODE and TA_ENCRYPT are mutable and written by SetTest, SetDebug and RequestTAEncrypt. The
 * URL methods read CONNECT_LEVEL on every call, so a later SetTest changes the endpoint that later
 * callers get.
 */
package com.skt.trustzone.sppa;

import android.util.Log;

import com.veltavio.util.ServerUrl;

public class TrustZoneConstants {
	/*for root provisioning agent*/
	public static final String version = "version";
	public static final int SUID_LENGTH = 16;
	public static final String REDSWAN_URL = "https://se.cgbe-test.talnobex.com:443/service-enabler/enrollment/";			
	public static final String SWANLAKE_URL = "https://se.cgbe.talnobex.com:443/service-enabler/enrollment/";			
	public static final int CONNECTED = 1;
	public static final int NOT_INITIALIZED = -1;
	public static final int WAIT_CONNECTION = 0;
	public static final boolean USING_TLS = false;
		
	/**
	 * A value of 1 selects the production endpoints, and any other value selects the test ones;
	 * SetTest only ever writes 0 or 1.
	 */
	public static int CONNECT_LEVEL = 1;
	public static boolean TA_ENCRYPT = false;
		
	public static final String SM_URL_TEST = "https://tzsm.example:8443/service-manager/secure/pullv1/request";			
	public static final String SM_URL = "https://tzsm.example:443/service-manager/secure/pullv1/request";
	public static final String SM_CHECKDEVICE_URL_TEST = "https://tzsm.example:8443/service-manager/secure/pullv1/checkdevice";			
	public static final String SM_CHECKDEVICE_URL = "https://tzsm.example:443/service-manager/secure/pullv1/checkdevice";
	
	/**
	 * SetDebug(true) lowers this to 0, which is below every Log priority constant, VERBOSE (2)
	 * included.
	 */
	public static int LOG_LEVEL = Log.ERROR;
	/**
	 * ASSERT is the highest Log priority, and SetDebug(true) switches this to VERBOSE, the lowest.
	 */
	public static int ROOT_PA_LOG_LEVEL = Log.ASSERT;
	public static boolean DEBUG_MODE;
	/*for spppa*/
	public static final String VERSION_VALUE = "1";
	public static final String XMLNS = "xmlns";
	public static final String VERSION = "Version";
	public static final String UUID = "UUID";
	public static final String NS_VALUE = "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning";
	
	public static final int UUID_LENGTH = 16;
	
	/**
	 * Example: after SetTest(true), CONNECT_LEVEL is 0, so this passes SM_URL_TEST (port 8443) to
	 * ServerUrl.of; after SetTest(false) it passes SM_URL (port 443).
	 */
	public static String SM_URL(){
		if(CONNECT_LEVEL != 1) return ServerUrl.of(SM_URL_TEST);
		return ServerUrl.of(SM_URL);
		}

	public static String CHECKDEVICE_URL(){
		if(CONNECT_LEVEL != 1) return ServerUrl.of(SM_CHECKDEVICE_URL_TEST);
		return ServerUrl.of(SM_CHECKDEVICE_URL);
		}

	public static String SE_URL(){
		if(CONNECT_LEVEL != 1) return ServerUrl.of(REDSWAN_URL);
		return ServerUrl.of(SWANLAKE_URL);
	}
	
	public static int SPID(){
		return 118943;
	}
	
	/**
	 * Writes all three debug fields together so that Debug() and both log levels agree;
	 * SetDebug(false) restores the initial ERROR, ASSERT and false.
	 */
	public static void SetDebug(boolean op){
		LOG_LEVEL = (op)? 0 : Log.ERROR;
		ROOT_PA_LOG_LEVEL = (op)? Log.VERBOSE : Log.ASSERT;
		DEBUG_MODE = op;
		
	}

	public static boolean Debug(){
		return DEBUG_MODE;
	}
	
	public static void RequestTAEncrypt(boolean op){
		TA_ENCRYPT = op;
	}
	
	public static void SetTest(boolean op) {
		CONNECT_LEVEL = (op)? 0 : 1;
	}

	
	/*for SP-RPA Error*/
	public static final int ERROR_NOT_DEFINED = 	-1;
	public static final int ERROR_SPPA_FAILED = 	-268369920;

	//ATTRIBUTE
	public static final int ERROR_ATTRIBUTE_NS = 	-268369663;
	public static final int ERROR_ATTRIBUTE_VERSION = 	-268369662;
	public static final int ERROR_CMPCOMMAND = 			-268369408;

	// COMMANDS, PERSODATA, RESPONSE, RESHEADER
	public static final int ERROR_COMMANDS_IOEXCEPTION = 	-268369151;
	public static final int ERROR_COMMANDS_XML_FAILED = 	-268369150;
	/**
	 * Within each group the codes step up by one, for example -268368896, -268368895, -268368894
	 * here.
	 */
	public static final int ERROR_PERSODATA_FAILED = 		-268368896;
	public static final int ERROR_PERSODATA_IOEXCEPTION = 	-268368895;
	public static final int ERROR_PERSODATA_XML_FAILED = 	-268368894;
	public static final int ERROR_PERSODATA_UUID_FAILED =	-268368893;
	public static final int ERROR_PERSODATA_PID_FAILED = 	-268368892;

	public static final int ERROR_PROVISIONIG_FAILED = 	-268368880;

	public static final int ERROR_RESPONSE_FAILED = 	-268368640;
	public static final int ERROR_RESPONSE_IOEXCEPTION =-268368639;
	public static final int ERROR_RESPONSE_XML_FAILED = -268368638;
	public static final int ERROR_RESPONSE_NO_JOB = 		-268368637;

	public static final int ERROR_RESHEADER_FAILED = 		-268368384;
	public static final int ERROR_RESHEADER_IOEXCEPTION = 	-268368383;
	public static final int ERROR_RESHEADER_XML_FAILED = 	-268368382;

	public static final int ERROR_TRUSTLET_FAILED = 	-268368128;
	public static final int ERROR_TRUSTLET_IOEXCEPTION =	-268368127;
	public static final int ERROR_TRUSTLET_XML_FAILED = 	-268368126;

}
