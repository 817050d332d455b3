/*
 * Attribute identifiers stored as BigInteger, so each can be returned either as a long or as a
 * byte array.
 */
package com.talnobex.asn1types.gp.constants;

import java.math.BigInteger;

public enum ObjectOperationAttributes {

    /**
     * These hex literals are ints with the top bit set, so each is negative: 0xD0000141 becomes
     * -805306047, widens to a long with its sign, and toByteArray yields the four two's-complement
     * bytes D0 00 01 41.
     */
    TEE_ATTR_RSA_MODULUS (0xD0000130),
    TEE_ATTR_RSA_PUBLIC_EXPONENT (0xD0000230),
    TEE_ATTR_DSA_PRIME (0xD0001031),
    TEE_ATTR_DSA_SUBPRIME (0xD0001131),
    TEE_ATTR_DSA_BASE (0xD0001231),
    TEE_ATTR_DSA_PUBLIC_VALUE (0xD0000131),
    TEE_ATTR_ECC_PUBLIC_VALUE_X (0xD0000141),
    TEE_ATTR_ECC_PUBLIC_VALUE_Y (0xD0000241),
    TEE_ATTR_ECC_CURVE (0xF0000441);

    public final BigInteger value;

    private ObjectOperationAttributes(long value) {
        this.value = BigInteger.valueOf(value);
    }

    public long getValue() {
        return value.longValue();
    }

    public byte[] getValueAsByteArray(){
        return value.toByteArray();
    }
}
