/*
 * Builds an RSA public key as two attributes, modulus then public exponent, and reports the RSA
 * type code. The attribute list is final and returned directly, so callers share it.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.ObjectOperationAttributes;
import com.talnobex.asn1types.gp.constants.ObjectTypes;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@ASN1Type
public class RSAPublicKey extends ASN1Encodable implements Key {

    public static final long KEY_TYPE = ObjectTypes.TEE_TYPE_RSA_PUBLIC_KEY.getValue();
    
    public final List<Attribute> keyAttributes = new ArrayList<>(2);
            
    /*
     * TODO: 0<modulus<2^keySize
     * TODO: 0<publicExponent<modulus
     * TODO: sizeof(PublicExponent)>=2 bytes
     */
    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        // Values are stored as toByteArray output without range checks: a 2048-bit modulus with
        // its top bit set becomes 257 bytes with a leading zero, and exponent 65537 becomes 01 00
        // 01. Null arguments throw NullPointerException.
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_RSA_MODULUS.getValue(), 
                modulus.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_RSA_PUBLIC_EXPONENT.getValue(), 
                publicExponent.toByteArray()));
    }

    @Override
    public List<Attribute> getKeyAttributes() {
        return keyAttributes;
    }

    @Override
    public long getKeyType() {
        return KEY_TYPE;
    }
    
    
}
