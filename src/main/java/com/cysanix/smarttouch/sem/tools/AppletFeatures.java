package com.cysanix.smarttouch.sem.tools;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * AIDs of the applets the library drives itself. The Mobile Touch (SmartPay) AID is not given in
 * the library's files; this value is a placeholder in the form of the transport applets' AIDs.
 */
public class AppletFeatures {
	public static final byte[] AID_MOBILETOUCH_SMARTPAY = BinaryUtil.parseHexString("D4100000300001");
}
