/*
 * Maps a security domain lifecycle state to an APPLICATION 17 INTEGER. The state is filled either
 * by decoding through the no-arg constructor or from a WellKnownSDLifecycleStates value. main
 * prints the hex encoding of SD_ACTIVE_STATE.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;

// [APPLICATION 17] INTEGER

@ASN1Type
@ASN1Tag(value=17, _class=ASN1Class.APPLICATION)
public class SDLifecycleState extends ASN1Encodable{
	public Integer state;




	public SDLifecycleState() {
	}
	
	
	/**
	 * Only the numeric value is stored; the enum itself is not kept.
	 */
	public SDLifecycleState(WellKnownSDLifecycleStates wkSTate){
		this.state = wkSTate.getValue();
	}
	
	public Integer getState() {
		return state;
	}
	public static void main(String[] args) {
		SDLifecycleState myState = new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE);

		System.out.println(myState.toHexString());
		
	}
}
