package com.talnobex.asn1types.gp.attribute;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Value form of an Attribute, the two integers a and b, used instead of a reference.
 */
@ASN1Sequence
public class Value extends ASN1Encodable {

	@Position(i = 0)
	public Long a;

	@Position(i = 1)
	public Long b;
}
