/*
 * Object type codes held as long. The L suffix keeps each literal positive, so 0xa0000010L reads
 * back as 2684354576 rather than as a negative int.
 */
package com.talnobex.asn1types.gp.constants;

public enum ObjectTypes {

    TEE_TYPE_AES                (0xa0000010L),
    TEE_TYPE_DES                (0xa0000011L),
    TEE_TYPE_DES3               (0xa0000013L),
    TEE_TYPE_HMAC_MD5           (0xa0000001L),
    TEE_TYPE_HMAC_SHA1          (0xa0000002L),
    TEE_TYPE_HMAC_SHA224        (0xa0000003L),
    TEE_TYPE_HMAC_SHA256        (0xa0000004L),
    TEE_TYPE_HMAC_SHA384        (0xa0000005L),
    TEE_TYPE_HMAC_SHA512        (0xa0000006L),
    TEE_TYPE_RSA_PUBLIC_KEY     (0xa0000030L),
    /**
     * Key-pair entries differ from their public-key counterparts only in bit 24, as 0xa1000030
     * does from 0xa0000030, and the same holds for the DSA, ECDSA and ECDH pairs.
     */
    TEE_TYPE_RSA_KEYPAIR        (0xa1000030L),
    TEE_TYPE_DSA_PUBLIC_KEY     (0xa0000031L),
    TEE_TYPE_DSA_KEYPAIR        (0xa1000031L),
    TEE_TYPE_DH_KEYPAIR         (0xa1000032L),
    TEE_TYPE_ECDSA_PUBLIC_KEY   (0xa0000041L),
    TEE_TYPE_ECDSA_KEYPAIR      (0xa1000041L),
    TEE_TYPE_ECDH_PUBLIC_KEY    (0xa0000042L),
    TEE_TYPE_ECDH_KEYPAIR       (0xa1000042L),
    TEE_TYPE_GENERIC_SECRET     (0xa0000000L),
    TEE_TYPE_CORRUPTED_OBJECT   (0xa00000beL),
    TEE_TYPE_DATA               (0xa00000bfL);

    public final long value;

    private ObjectTypes(long value){
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
