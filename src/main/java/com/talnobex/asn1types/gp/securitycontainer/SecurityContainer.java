/*
 * Abstract base for sequences tagged APPLICATION 23, giving subclasses an Integer version field at
 * position 0.
 */
package com.talnobex.asn1types.gp.securitycontainer;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public abstract class SecurityContainer extends ASN1Encodable
{
    @Position(i = 0)
    public Integer version;

}
