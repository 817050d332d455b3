/*
 * Supplies the LGU USIM client ID, app key and UICC ID encryption key as fixed strings. Each
 * getter has a test branch, but TEST() is final and returns false in the parent, so only the
 * non-test string is returned.
 */
package com.veltavio.smartonepass.constant;

import com.veltavio.secure.usimlgu.ILGUUSIMConstans;

public class LGUConstants extends AbstractConstants implements ILGUUSIMConstans {

	@Override
	public String GetClientID() {
		if(this.TEST()) {
			return "YOUR_LGU_CLIENT_ID_TEST";
		} else {
			return "YOUR_LGU_CLIENT_ID";
		}
	}

	@Override
	public String GetAPPKey() {
		if(this.TEST()) {
			return "YOUR_LGU_APP_KEY_TEST";
		} else {
			return "YOUR_LGU_APP_KEY";
		}
	}

	@Override
	public String GetUICCIDEncKey() {
		if(this.TEST()) {
			return "YOUR_LGU_UICCID_ENC_KEY_TEST";
		} else {
			return "YOUR_LGU_UICCID_ENC_KEY";
		}
	}
}
