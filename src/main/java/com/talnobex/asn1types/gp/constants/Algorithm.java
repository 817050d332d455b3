/*
 * Lists algorithm identifiers, each carrying a fixed int code that getValue or the public field
 * returns; PersonalizationStoreData picks the ECIES P-256 entry for decryption.
 */
package com.talnobex.asn1types.gp.constants;

public enum Algorithm {

    TEE_ALG_AES_ECB_NOPAD(268435472),
    TEE_ALG_AES_CBC_NOPAD(268435728),
    TEE_ALG_AES_CTR(268435984),
    TEE_ALG_AES_CTS(268436240),
    TE_ALG_AES_XTS(268436496),
    TEE_ALG_SHA256(1342177284),
    TEE_ALG_RSASSA_PKCS1_V1_5_SHA1(1879058480),
    TEE_TT_ALG_ECIES_P256(1610612928);

    public int value = 0;

    private Algorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
