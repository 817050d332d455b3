/*
 * Carries one Integer sequence id as an ASN.1 type under private-class tag 3; it is set through
 * the constructor and has a getter but no setter.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(value = 3, _class = ASN1Class.PRIVATE)
@ASN1Type
public class ConstraintSequenceId extends ASN1Encodable {

	public Integer sequenceId;

	public ConstraintSequenceId() {
	
	}
	
	
	
	public Integer getSequenceId() {
		return sequenceId;
	}



	public ConstraintSequenceId(Integer sequenceId) {
		this.sequenceId = sequenceId;
	}
}
