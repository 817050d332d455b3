/*
 * Represents a record as an APPLICATION 18 sequence of seven fields, with paired getters and
 * setters that only read or assign them. The @Position indices, not declaration order, number the
 * fields: id 0, parent 1, lifecycleState 2, byteValue 3, authority 4, embeddedSecurityContainer 5,
 * protocols 6. Only parent and authority are marked optional.
 */
package com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.Authority;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.talnobex.private32.Private32AsByte;
import com.talnobex.asn1types.talnobex.private32.Private32AsSecurityContainer;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 18)
public class GetSdDefCmdRespSecurityDomain extends ASN1Encodable
{
    /**
     * Authority and parent are the two optional fields. A new field needs an unused index, and 7
     * is the next free one after protocols at 6.
     */
    @ASN1Optional
    @Position(i = 4)
    public Authority authority;
    @Position(i = 3)
    public Private32AsByte byteValue;
    @Position(i = 5)
    public Private32AsSecurityContainer embeddedSecurityContainer;
    @Position(i = 0)
    public UUID id;
    @Position(i = 2)
    public SDLifecycleState lifecycleState;
    /**
     * Declared near the end, yet index 1 places it directly after id in the numbered order.
     */
    @ASN1Optional
    @Position(i = 1)
    public UUID parent;
    /**
     * The Protocols type carries its own CONTEXT 1 tag and wraps a single SecureLayerAuditInfo.
     */
    @Position(i = 6)
    public Protocols protocols;

    public Authority getAuthority()
    {
        return authority;
    }

    public Private32AsByte getByteValue()
    {
        return byteValue;
    }

    public Private32AsSecurityContainer getEmbeddedSecurityContainer()
    {
        return embeddedSecurityContainer;
    }

    public UUID getId()
    {
        return id;
    }

    public SDLifecycleState getLifecycleState()
    {
        return lifecycleState;
    }

    public UUID getParent()
    {
        return parent;
    }

    public Protocols getProtocols()
    {
        return protocols;
    }

    public void setAuthority(Authority authority)
    {
        this.authority = authority;
    }

    public void setByteValue(Private32AsByte byteValue)
    {
        this.byteValue = byteValue;
    }

    public void setEmbeddedSecurityContainer(Private32AsSecurityContainer embeddedSecurityContainer)
    {
        this.embeddedSecurityContainer = embeddedSecurityContainer;
    }

    public void setId(UUID id)
    {
        this.id = id;
    }

    public void setLifecycleState(SDLifecycleState lifecycleState)
    {
        this.lifecycleState = lifecycleState;
    }

    public void setParent(UUID parent)
    {
        this.parent = parent;
    }

    public void setProtocols(Protocols protocols)
    {
        this.protocols = protocols;
    }
}
