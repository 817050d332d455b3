/*
 * Holds a UUID as the raw bytes of an APPLICATION 3 OCTET STRING.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

// [APPLICATION 3] UUID ::= OCTET STRING
@ASN1Type
@ASN1Tag(value=3, _class=ASN1Class.APPLICATION)
public class UUID extends ASN1Encodable {
	public byte[] uuid;
	
	public UUID(){
		
	}
	
	public UUID(byte[] uuid){
		// Only the upper bound is checked: arrays of 0 to 16 bytes are accepted, and a null array
		// throws NullPointerException here.
		if (uuid.length > 16) {
			throw new IllegalArgumentException("UUIDs can't be longer than 16 bytes"); 
		}
		
		this.uuid = uuid;
	}
}
