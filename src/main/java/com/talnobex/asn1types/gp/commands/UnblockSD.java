/*
 * Wraps the UUID of one security domain as an ASN.1 SEQUENCE tagged APPLICATION 78. It can be
 * built from a UUID or from raw bytes. A static TAG_VALUE, marked ASN1Transient, sits beside the
 * element.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.talnobex.asn1types.gp.UUID;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION, value=78)
public class UnblockSD extends ASN1Encodable{
	
	/**
	 * The field is static and public and not final, so any code can reassign it.
	 */
	@ASN1Transient
	public static long TAG_VALUE=Long.parseLong("7F4E", 16); //32590
	
	public UUID uuid;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public UnblockSD(UUID uuid) {
		super();
		this.uuid = uuid;
	}
	
	public UnblockSD(){
		
	}
	
	/**
	 * Accepts raw bytes and wraps them in a new UUID, which lets callers holding only the byte
	 * form build the command.
	 */
	public UnblockSD(byte[] uuid){
		super();
		this.uuid=new UUID(uuid);
	}
}
