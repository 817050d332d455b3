/*
 * Lists three public key kinds, RSA, DSA and ECDSA, as constants.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

public enum KeyType {
    TEE_TYPE_RSA_PUBLIC_KEY,
    TEE_TYPE_DSA_PUBLIC_KEY,
    TEE_TYPE_ECDSA_PUBLIC_KEY;
}
