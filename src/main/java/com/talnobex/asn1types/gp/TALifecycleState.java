/*
 * Maps a trusted application lifecycle state to an APPLICATION 19 INTEGER. The enum constructor
 * sets both the numeric state that is encoded and the transient wkState enum.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.constants.WellKnownTALifecycleStates;

// [APPLICATION 19] INTEGER

@ASN1Type
@ASN1Tag(value=19, _class=ASN1Class.APPLICATION)
public class TALifecycleState extends ASN1Encodable{
	public Integer state;
	
	@ASN1Transient
	public WellKnownTALifecycleStates wkState;
	
	public TALifecycleState() {
		
	}
	
	public TALifecycleState(WellKnownTALifecycleStates wkState){
		this.wkState = wkState;
		this.state = wkState.getValue();
	}
	/**
	 * Returns the enum, which only the enum constructor assigns. After the no-arg constructor this
	 * is null unless wkState is set directly.
	 */
	public WellKnownTALifecycleStates getState() {
		return wkState;
	}
	
	
	
}
