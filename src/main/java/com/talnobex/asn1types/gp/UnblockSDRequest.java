/*
 * Has the same APPLICATION 23 tag and version-then-content layout as SecurityContainer, so both
 * classes describe the same encoding. Here the fields are final and can only be set through the
 * two-argument constructor.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(value=23, _class=ASN1Class.APPLICATION)
public class UnblockSDRequest extends ASN1Encodable {

	@Position(i = 0)
	public final Integer version;
	
	@Position(i = 1)
	public final ContainerContent containerContent;
	
	
	// empty constructor for decoding
	public UnblockSDRequest(){
		// Final fields must be assigned in every constructor, so the decoding constructor sets
		// both to null.
		this.version = null;
		this.containerContent = null;
	}

	public ContainerContent getContainerContent() {
		return containerContent;
	}
	
	public Integer getVersion() {
		return version;
	}

	public UnblockSDRequest(Integer version, ContainerContent containerContent) {
		super();
		this.version = version;
		this.containerContent = containerContent;
	}
	
	
}
