package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Declares UNIVERSAL tag 6 through annotations and holds no fields of its own.
 */
@ASN1Type
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 6)
public class ObjectIdentifier extends ASN1Encodable {

    public ObjectIdentifier() {
    }

    public ObjectIdentifier(byte[] value) {
    }

}
