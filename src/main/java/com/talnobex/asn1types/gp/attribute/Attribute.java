/*
 * Maps an APPLICATION 2 SEQUENCE made of an attribute ID, optional reference bytes and an optional
 * Value. Two attributes count as equal when their hex encodings match, ignoring case.
 */
package com.talnobex.asn1types.gp.attribute;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(value=2, _class=ASN1Class.APPLICATION)
public class Attribute extends ASN1Encodable {

	@Position(i = 0)
	public Long attributId;

	@ASN1Optional
	@Position(i = 1)
	public byte[] reference;

	@ASN1Optional
	@Position(i = 2)
	public Value value;


	public Attribute() {
	}


	public Long getAttributId() {
		return attributId;
	}


	public byte[] getReference() {
		return reference;
	}


	public Value getValue() {
		return value;
	}

	/**
	 * This constructor leaves value null, so the optional Value element is absent.
	 */
	public Attribute(Long attributId, byte[] reference) {
		super();
		this.attributId = attributId;
		this.reference = reference;
	}



	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals, because equal attributes always hash
		// alike, but every Attribute lands in the same hash bucket.
		return 7;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Equality needs the exact class, so a subclass instance never equals an Attribute.
		if (Attribute.class != obj.getClass())
			return false;
		Attribute other = (Attribute) obj;
		// Two attributes with different reference array instances but the same bytes compare
		// equal, because their encodings match.
		if(toHexString().equalsIgnoreCase(other.toHexString()))
				return true;
		return false;
	}
}
