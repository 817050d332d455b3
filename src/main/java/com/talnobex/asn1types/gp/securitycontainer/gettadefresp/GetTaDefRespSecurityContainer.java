/*
 * Models the APPLICATION 23 container holding a GetTaDefRespContainerContent. It extends
 * ASN1Encodable directly rather than SecurityContainer, so it declares its own version at position
 * 0, typed Long, and the content at position 1.
 */
package com.talnobex.asn1types.gp.securitycontainer.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.gettadefresp.GetTaDefRespContainerContent;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class GetTaDefRespSecurityContainer extends ASN1Encodable {
    /**
     * Typed Long rather than the Integer used by SecurityContainer; this class is not one of that
     * base's subclasses.
     */
    @Position(i = 0)
    public Long version;
    @Position(i = 1)
    public GetTaDefRespContainerContent containerContent;

    public GetTaDefRespSecurityContainer() {}

    public GetTaDefRespContainerContent getContainerContent() {
        return containerContent;
    }

    public Long getVersion() {
        return version;
    }

    public void setContainerContent(GetTaDefRespContainerContent containerContent) {
        this.containerContent = containerContent;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Stores both values as given, so null is accepted for either.
     */
    public GetTaDefRespSecurityContainer(Long version, GetTaDefRespContainerContent getTaDefRespContainerContent)
    {
        this.version = version;
        this.containerContent = getTaDefRespContainerContent;
    }
}
