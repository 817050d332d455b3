/*
 * Holds a GetSdDefRespContainerContent inside the APPLICATION 23 container and inherits version
 * from SecurityContainer.
 */
package com.talnobex.asn1types.gp.securitycontainer.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.getsddefresp.GetSdDefRespContainerContent;
import com.talnobex.asn1types.gp.securitycontainer.SecurityContainer;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetSdDefRespSecurityContainer extends SecurityContainer
{
    /**
     * No constructor is declared, so instances start with null content and version. They are
     * filled through setContainerContent or the public fields.
     */
    @Position(i = 0)
    public GetSdDefRespContainerContent containerContent;

    public GetSdDefRespContainerContent getContainerContent(){
        return containerContent;
    }

    public void setContainerContent(GetSdDefRespContainerContent containerContent){
        this.containerContent = containerContent;
    }
}
