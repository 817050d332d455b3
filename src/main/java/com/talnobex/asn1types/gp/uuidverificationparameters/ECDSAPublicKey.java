/*
 * Builds an ECDSA public key as three attributes, public X, public Y and curve, in that order, and
 * reports the ECDSA type code. getKeyAttributes returns the same mutable list rather than a copy.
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
public class ECDSAPublicKey extends ASN1Encodable implements Key {
    
    public static final long KEY_TYPE = ObjectTypes.TEE_TYPE_ECDSA_PUBLIC_KEY.getValue();
    
    public final List<Attribute> keyAttributes = new ArrayList<>(3);

    public ECDSAPublicKey(BigInteger publicValueX, BigInteger publicValueY,
            BigInteger curve) {        
        // Each BigInteger is stored in its two's complement byte form, so a coordinate with the
        // high bit set carries an extra leading zero byte; any null argument throws
        // NullPointerException.
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_PUBLIC_VALUE_X.getValue(), 
                publicValueX.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_PUBLIC_VALUE_Y.getValue(), 
                publicValueY.toByteArray()));
        keyAttributes.add(new Attribute(ObjectOperationAttributes.TEE_ATTR_ECC_CURVE.getValue(), 
                curve.toByteArray()));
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
