/*
 * Repeats the two ECC coordinate attribute ids as positive longs, so X is 3489661249 here.
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownAttributes {

    TEE_ATTR_ECC_PUBLIC_VALUE_X(0xd0000141L),
    TEE_ATTR_ECC_PUBLIC_VALUE_Y(0xd0000241L);

    public final long value;

    private WellKnownAttributes(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
