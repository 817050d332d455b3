/*
 * Wraps a device UUID as a single-field ASN.1 type under private-class tag 1, built from either a
 * UUID object or its raw bytes.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.UUID;

@ASN1Tag(value = 1, _class = ASN1Class.PRIVATE)
@ASN1Type
public class ConstraintDeviceId extends ASN1Encodable {

	public UUID uuid;

	public ConstraintDeviceId() {

	}

	public UUID getUUID() {
		return uuid;
	}

	public ConstraintDeviceId(byte[] uuid) {
		this.uuid = new UUID(uuid);
	}

	public ConstraintDeviceId(UUID uuid) {
		this.uuid = uuid;
	}
}
