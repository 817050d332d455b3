/*
 * Security domain lifecycle states coded 1 to 3; there is no lookup from a number back to a
 * constant.
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownSDLifecycleStates {

	SD_BLOCKED_STATE ( 1 ),
	SD_ACTIVE_STATE ( 2 ),
	SD_RESTRICTED_STATE ( 3 );

	public int value;

	private WellKnownSDLifecycleStates(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
