/*
 * Builds a DSA public key as a list of attributes, one per component, in the order prime,
 * subprime, base, public value, and reports the DSA type code from ObjectTypes. The final list is
 * created once and returned directly by getKeyAttributes, so attributes appended by
 * setOptionalAttributes also show in any holder of that list.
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

/**
 * DSA public key representation.
 * Contains attributes describing a DSA public key.
 */
@ASN1Type
public class DSAPublicKey extends ASN1Encodable implements Key {
        
    public static final long KEY_TYPE = ObjectTypes.TEE_TYPE_DSA_PUBLIC_KEY.getValue();
    
    public final List<Attribute> keyAttributes = new ArrayList<>(4);
            
    public DSAPublicKey(BigInteger prime, BigInteger sub_prime,
            BigInteger base, BigInteger publicValue) {
        // toByteArray yields big-endian two's complement, so a value whose top bit is set gains a
        // leading zero byte (255 becomes 00 FF); a null argument throws NullPointerException here.
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_PRIME.getValue(), 
                prime.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_SUBPRIME.getValue(), 
                sub_prime.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_BASE.getValue(), 
                base.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_DSA_PUBLIC_VALUE.getValue(), 
                publicValue.toByteArray()));
    }

    @Override
    public List<Attribute> getKeyAttributes() {
        return keyAttributes;
    }

    @Override
    public long getKeyType() {
        return KEY_TYPE;
    }
    
    /*
     * TODO: check that it does not break asn1 encoding/decoding
     */
    public void setOptionalAttributes(List<Attribute> list) {
        // A null list is ignored; otherwise its attributes follow the four fixed ones.
        if (list != null) {
            keyAttributes.addAll(list);
        }
    }            
}
