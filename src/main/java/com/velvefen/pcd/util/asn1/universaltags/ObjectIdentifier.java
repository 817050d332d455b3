/*
 * Wraps a byte array under UNIVERSAL tag 6; the constructors only store the array and do not parse
 * or check its contents.
 */
package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Raw octets under UNIVERSAL tag 6.
 */
@ASN1Type
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 6)
public class ObjectIdentifier extends ASN1Encodable {

    public byte[] value;

    public ObjectIdentifier() {
    }

    public ObjectIdentifier(byte[] value) {
        this.value = value;
    }

}
