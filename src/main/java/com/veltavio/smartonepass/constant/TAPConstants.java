/*
 * Supplies the TAP UUID as a fixed string, the same one that TZConstants returns.
 */
package com.veltavio.smartonepass.constant;

import com.veltavio.secure.tap.ITAPConstants;

public class TAPConstants extends AbstractConstants implements ITAPConstants {
	@Override
	public String GetUUID() {
		return "54750013000100010000000000000016";
	}
}
