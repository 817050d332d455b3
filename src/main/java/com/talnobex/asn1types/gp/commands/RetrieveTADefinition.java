/*
 * Wraps the UUID of one trusted application as an ASN.1 SEQUENCE tagged APPLICATION 100. Both
 * constructors, the getter and the setter work only on that single public field, with no checks.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.UUID;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 100)
public class RetrieveTADefinition extends ASN1Encodable{
	
	public UUID taUUID;

	public UUID getTaUUID() {
		return taUUID;
	}

	public void setTaUUID(UUID taUUID) {
		this.taUUID = taUUID;
	}

	public RetrieveTADefinition(UUID taUUID) {
		super();
		this.taUUID = taUUID;
	}
	
	/**
	 * Leaves taUUID null until the setter is called.
	 */
	public RetrieveTADefinition(){
		
	}
}
