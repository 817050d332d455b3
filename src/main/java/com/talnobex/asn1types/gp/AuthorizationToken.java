/*
 * Models the APPLICATION 22 SEQUENCE that pairs an AuthorizationTokenPayload with raw signature
 * bytes. Fields are public and also exposed through plain getters and setters; nothing here
 * computes the signature or checks it against the payload.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * Represents the ASN.1 type for AuthorizationToken.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 22)
public class AuthorizationToken extends ASN1Encodable {

    public AuthorizationTokenPayload payload;
    /**
     * Held by reference: the constructor and setter store the caller's array, so later changes to
     * that array show up here.
     */
    public byte[]                    signature;

    public AuthorizationToken() {
    }

    public AuthorizationToken(AuthorizationTokenPayload payload,
            byte[] signature) {
        this.payload = payload;
        this.signature = signature;
    }

    public AuthorizationTokenPayload getPayload() {
        return this.payload;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setPayload(AuthorizationTokenPayload payload) {
        this.payload = payload;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

}
