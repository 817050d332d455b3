/*
 * A sequence marked with APPLICATION-class tag 23 that holds a version at index 0 and a
 * Private32ContainerContent at index 1. The nesting runs from Private32AsSecurityContainer to this
 * class, then to Private32ContainerContent, then to its CmdRespPayload.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class Private32SecurityContainer extends ASN1Encodable {
	/**
	 * Both fields are public boxed references and stay null until they are set.
	 */
	@Position(i = 0)
    public Integer version;
    
	@Position(i = 1)
    public Private32ContainerContent containerContent;
       public Private32ContainerContent getContainerContent() {
        return containerContent;
    }

    public Integer getVersion() {
        return version;
    }

    public void setContainerContent(Private32ContainerContent containerContent) {
        this.containerContent = containerContent;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
	
}
