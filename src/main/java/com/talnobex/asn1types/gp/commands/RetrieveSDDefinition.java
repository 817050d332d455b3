/*
 * Wraps the UUID of one security domain as an ASN.1 SEQUENCE tagged APPLICATION 98.
 * GetSdDefCmdReqPayload carries it as its command element, and the accessors read or replace the
 * single field.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.UUID;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 98)
public class RetrieveSDDefinition extends ASN1Encodable {

	public UUID getSdUUID() {
		return sdUUID;
	}
	public void setSdUUID(UUID sdUUID) {
		this.sdUUID = sdUUID;
	}
		public UUID sdUUID;
		
		public RetrieveSDDefinition(UUID sdUUID) {
			super();
			this.sdUUID = sdUUID;
		}
		
		/**
		 * Leaves sdUUID null until the setter is called.
		 */
		public RetrieveSDDefinition(){
			
		}
}
