/*
 * Wraps a model UUID as a single-field ASN.1 type under private-class tag 2, built from either a
 * UUID object or the raw bytes passed to new UUID.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.UUID;

@ASN1Tag(value = 2, _class = ASN1Class.PRIVATE)
@ASN1Type
public class ConstraintModelId extends ASN1Encodable {

	public UUID uuid;
	
	public ConstraintModelId() {

	}
	
	public UUID getUuid() {
		return uuid;
	}

	public ConstraintModelId(UUID uuid) {
		this.uuid = uuid;
	}
	
	public ConstraintModelId(byte[] uuid) {
		this.uuid = new UUID(uuid);
	}
	
	
}
