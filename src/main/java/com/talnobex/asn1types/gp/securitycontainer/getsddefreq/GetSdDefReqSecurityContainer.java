/*
 * Wraps a GetSdDefReqContainerContent in the APPLICATION 23 security container. It inherits the
 * Integer version from SecurityContainer, which neither constructor sets.
 */
package com.talnobex.asn1types.gp.securitycontainer.getsddefreq;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.containercontent.getdddefreq.GetSdDefReqContainerContent;
import com.talnobex.asn1types.gp.securitycontainer.SecurityContainer;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetSdDefReqSecurityContainer extends SecurityContainer
{
    public GetSdDefReqContainerContent containerContent;
    public GetSdDefReqSecurityContainer () {}

    public GetSdDefReqContainerContent getContainerContent() {
        return containerContent;
    }

    public void setContainerContent(GetSdDefReqContainerContent containerContent) {
        this.containerContent = containerContent;
    }

    /**
     * Sets only the content; version stays null until the public field is assigned directly.
     */
    public GetSdDefReqSecurityContainer(GetSdDefReqContainerContent getSdDefReqContainerContent)
    {
        this.containerContent = getSdDefReqContainerContent;
    }
}
