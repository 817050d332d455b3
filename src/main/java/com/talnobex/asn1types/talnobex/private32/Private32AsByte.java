package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Raw octets under private-class tag 32, primitive; Private32AsSecurityContainer is its
 * constructed sibling.
 */
@ASN1Type
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 32)
public class Private32AsByte extends ASN1Encodable {

    public byte[] value;
}
