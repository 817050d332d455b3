/*
 * Carries one Integer upper version bound as an ASN.1 type under private-class tag 4; it is set
 * through the constructor and has a getter but no setter.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(value = 4, _class = ASN1Class.PRIVATE)
@ASN1Type
public class ConstraintMaxVersion extends ASN1Encodable {

	public Integer maxVersion;
	
	public ConstraintMaxVersion() {
	
	}
	
	public Integer getMaxVersion() {
		return maxVersion;
	}

	public ConstraintMaxVersion(Integer maxVersion) {
		this.maxVersion = maxVersion;
	}
}
