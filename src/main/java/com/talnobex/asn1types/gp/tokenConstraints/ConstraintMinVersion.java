/*
 * Carries one Integer lower version bound as an ASN.1 type under private-class tag 3, created
 * through the Integer constructor or the fromInt factory.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(value = 3, _class = ASN1Class.PRIVATE)
@ASN1Type
public class ConstraintMinVersion extends ASN1Encodable {
	public Integer version;

	public ConstraintMinVersion() {
		
	}
	
	/**
	 * Same as calling the Integer constructor; a null argument yields an object whose version is
	 * null.
	 */
	public static ConstraintMinVersion fromInt(Integer minVersion) {
		return new ConstraintMinVersion(minVersion);
	}
	
	public Integer getVersion() {
		return version;
	}
	public ConstraintMinVersion(Integer minVersion) {
		this.version = minVersion;
	}
}
