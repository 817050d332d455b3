/*
 * Maps the outer APPLICATION 23 SEQUENCE of a command: a version INTEGER followed by
 * ContainerContent. The Position indexes fix that field order for both encoding and decoding.
 * Decoding uses the no-arg constructor, and the two-argument constructor is for building a
 * container before encoding it.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/*
 SecurityContainer ::= [APPLICATION 23] SEQUENCE
     	{
            Version                                         (INTEGER)
            ContainerContent                                (ContainerContent)
        }
*/


@ASN1Sequence
@ASN1Tag(value=23, _class=ASN1Class.APPLICATION)
public class SecurityContainer extends ASN1Encodable{

	/**
	 * Index 0 places the version before the content in the encoded sequence.
	 */
	@Position(i = 0)
	public Integer version;
	
	@Position(i = 1)
	public ContainerContent containerContent;
	
	
	// empty constructor for decoding
	public SecurityContainer(){
		
	}

	public ContainerContent getContainerContent() {
		return containerContent;
	}
	
	public Integer getVersion() {
		return version;
	}

	/**
	 * Neither argument is checked, so a null value is only found later, when the container is
	 * encoded.
	 */
	public SecurityContainer(Integer version, ContainerContent containerContent) {
		super();
		this.version = version;
		this.containerContent = containerContent;
	}
	
	
}
