/*
 * Maps an APPLICATION 29 SEQUENCE holding one protocol UUID. It does not extend ASN1Encodable, so
 * it has no toByteArray or toHexString.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;

@ASN1Sequence
@ASN1Tag(value=29, _class=ASN1Class.APPLICATION)
public class SecureLayerAuditInfo {
	
	public UUID protocol;

	public UUID getProtocol() {
		return protocol;
	}

	public void setProtocol(UUID protocol) {
		this.protocol = protocol;
	}
	
}
