/*
 * Key usage flags, each a separate bit from 0x1 up to 0x40, so a combined mask such as ENCRYPT
 * with DECRYPT is 0x6; values are boxed Integers.
 */
package com.talnobex.asn1types.gp.constants;

public enum UsageFlags {

    TEE_USAGE_EXTRACTABLE   (0x00000001),
    TEE_USAGE_ENCRYPT       (0x00000002),
    TEE_USAGE_DECRYPT       (0x00000004),
    TEE_USAGE_MAC           (0x00000008),
    TEE_USAGE_SIGN          (0x00000010),
    TEE_USAGE_VERIFY        (0x00000020),
    TEE_USAGE_DERIVE        (0x00000040);

    public Integer value;

    private UsageFlags(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }
}
