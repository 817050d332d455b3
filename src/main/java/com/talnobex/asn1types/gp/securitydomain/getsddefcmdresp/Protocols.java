/*
 * Wraps a single SecureLayerAuditInfo in a sequence with context-specific tag 1, marked @ASN1Type
 * instead of extending ASN1Encodable. Its getter and setter only read or assign that one field.
 */
package com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.SecureLayerAuditInfo;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 1)
@ASN1Type
public class Protocols
{
    public SecureLayerAuditInfo protocol;

    public SecureLayerAuditInfo getProtocol()
    {
        return protocol;
    }

    public void setProtocol(SecureLayerAuditInfo protocol)
    {
        this.protocol = protocol;
    }
}
