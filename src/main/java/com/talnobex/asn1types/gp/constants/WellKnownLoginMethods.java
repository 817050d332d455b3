/*
 * Login method codes held as long; the L suffix keeps TEE_LOGIN_TRUSTED_APP at 4026531840, above
 * the int range, instead of turning it into a negative value.
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownLoginMethods {
    TEE_LOGIN_PUBLIC(0x00000000L),
    TEE_LOGIN_APPLICATION(0x00000004L),
    TEE_LOGIN_USER(0x00000001L),
    TEE_LOGIN_GROUP(0x00000002L),
    TEE_LOGIN_APPLICATION_USER(0x00000005L),
    TEE_LOGIN_APPLICATION_GROUP(0x00000006L),
    TEE_LOGIN_TRUSTED_APP(0xf0000000L);

    public long value = 0L;

    private WellKnownLoginMethods(long value) {
        this.value = value;
    }

    public long getValue() {
        return this.value;
    }
}
