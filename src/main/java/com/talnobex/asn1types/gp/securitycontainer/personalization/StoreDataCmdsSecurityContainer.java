/*
 * Holds a StoreDataCmdsContainerContent in the APPLICATION 23 container. It extends ASN1Encodable
 * directly and declares its own Integer version at position 0, ahead of the content at position 1.
 * The getters, setters and two-argument constructor only read or assign these two public fields.
 */
package com.talnobex.asn1types.gp.securitycontainer.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent.StoreDataCmdsContainerContent;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class StoreDataCmdsSecurityContainer extends ASN1Encodable
{
    @Position(i = 0)
    public Integer version;
    @Position(i = 1)
    public StoreDataCmdsContainerContent containerContent;

    public StoreDataCmdsSecurityContainer() {}

    public StoreDataCmdsContainerContent getContainerContent() {
        return containerContent;
    }

    public Integer getVersion() {
        return version;
    }

    public void setContainerContent(StoreDataCmdsContainerContent containerContent) {
        this.containerContent = containerContent;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Stores both values unchecked; version and content may be null here and stay null until set.
     */
    public StoreDataCmdsSecurityContainer(Integer version, StoreDataCmdsContainerContent containerContent)
    {
        this.version = version;
        this.containerContent = containerContent;
    }
}
