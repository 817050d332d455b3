/*
 * Operation modes numbered 0 to 6, with fromInt mapping a raw number back to its constant.
 */
package com.talnobex.asn1types.gp.constants;

public enum TEEOperationMode {

    TEE_MODE_ENCRYPT(0x0),
    TEE_MODE_DECRYPT(0x1),
    TEE_MODE_SIGN(0x2),
    TEE_MODE_VERIFY(0x3),
    TEE_MODE_MAC(0x4),
    TEE_MODE_DIGEST(0x5),
    TEE_MODE_DERIVE(0x6);

    public int value;

    private TEEOperationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps each code to the constant with that value; for example, 1 returns TEE_MODE_DECRYPT. Any
     * other number, such as 7 or -1, throws AssertionError, an Error that a catch of Exception
     * will not stop. A new constant needs its own case here.
     */
    public static TEEOperationMode fromInt(int mode) {
        switch (mode) {
            case 0:
                return TEE_MODE_ENCRYPT;
            case 1:
                return TEE_MODE_DECRYPT;
            case 2:
                return TEE_MODE_SIGN;
            case 3:
                return TEE_MODE_VERIFY;
            case 4:
                return TEE_MODE_MAC;
            case 5:
                return TEE_MODE_DIGEST;
            case 6:
                return TEE_MODE_DERIVE;
            default:
                throw new AssertionError(mode + " is not a known TEE operation mode");
        }
    }

}
