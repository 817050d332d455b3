/*
 * Privilege ids numbered consecutively from 64 to 68, readable through getValue or the public
 * field.
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownPrivilegeIDs {

	TEE_MANAGEMENT ( 64 ),
	SD_MANAGEMENT ( 65 ),
	SD_PERSONALIZATION ( 66 ),
	TA_MANAGEMENT ( 67 ),
	TA_PERSONALIZATION ( 68 );

	public int value;

	private WellKnownPrivilegeIDs(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
