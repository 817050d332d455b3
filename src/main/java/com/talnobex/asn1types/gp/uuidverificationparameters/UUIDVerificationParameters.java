/*
 * Bundles what is needed to verify a signature, tagged application class 8: a key described by
 * type code, size and attributes, the crypto operation parameters, and the signature bytes. The
 * main constructor takes the type code and attribute list from a Key, while the caller supplies
 * the size, parameters and signature.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;

import java.util.List;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION, value=8)
public class UUIDVerificationParameters extends ASN1Encodable {
    
    // TEE key
    public Long keyType;
    public Integer keySize;
    public List<Attribute> keyAttributes;
    
    // Crypto operation parameters
    public CryptoOperationParameters signatureParams;
    
    // Signature
    public byte[] signature;

    public UUIDVerificationParameters() {
    }

    public List<Attribute> getKeyAttributes() {
        return keyAttributes;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public Long getKeyType() {
        return keyType;
    }

    public byte[] getSignature() {
        return signature;
    }

    public CryptoOperationParameters getSignatureParams() {
        return signatureParams;
    }

    public UUIDVerificationParameters(Key key, Integer keySize, CryptoOperationParameters signatureParams, 
            byte[] signature) {
        // The key's long type code is boxed into a Long; a null key throws NullPointerException.
        this.keyType = key.getKeyType();
        this.keySize = keySize;
        // Keeps the key's own list, not a copy, so attributes appended to the key later also
        // appear here.
        this.keyAttributes = key.getKeyAttributes();
        this.signatureParams = signatureParams;
        this.signature = signature;
    }
}
