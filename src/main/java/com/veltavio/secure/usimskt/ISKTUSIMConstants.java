/*
 * Adds app key, STID, client ID and two client-key accessors to the shared secure constants.
 */
package com.veltavio.secure.usimskt;

import com.veltavio.secure.constant.ISecureConstants;

public interface ISKTUSIMConstants extends ISecureConstants {
	String GetAPPKey();
	String GetSTID();
	String GetClientID();
	String GetClientKey1();
	String GetClientKey2();
}
