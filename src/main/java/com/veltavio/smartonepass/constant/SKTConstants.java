/*
 * Supplies the SKT USIM client ID, two client keys, app key and ST ID as fixed strings with no
 * test or real split. The AID, timeout and flags come from the parent.
 */
package com.veltavio.smartonepass.constant;

import com.veltavio.secure.usimskt.ISKTUSIMConstants;

public class SKTConstants extends AbstractConstants implements ISKTUSIMConstants {
	
	@Override
	public String GetClientID() {
		return "YOUR_SKT_CLIENT_ID";
	}

	@Override
	public String GetClientKey1() {
		return "YOUR_SKT_CLIENT_KEY1";
	}

	@Override
	public String GetClientKey2() {
		return "YOUR_SKT_CLIENT_KEY2";
	}

	@Override
	public String GetAPPKey() {
		return "YOUR_SKT_APP_KEY";
	}

	@Override
	public String GetSTID() {
		return "YOUR_SKT_ST_ID";
	}
}
