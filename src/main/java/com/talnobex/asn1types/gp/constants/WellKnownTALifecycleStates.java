/*
 * Trusted application lifecycle states coded 1 to 3; there is no lookup from a number back to a
 * constant.
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownTALifecycleStates {

	TA_INACTIVE_STATE ( 1 ),
	TA_EXECUTABLE_STATE ( 2 ),
	TA_LOCKED_STATE ( 3 );

	public int value;

	private WellKnownTALifecycleStates(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
