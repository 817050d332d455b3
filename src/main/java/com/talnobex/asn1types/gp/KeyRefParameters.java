/*
 * Models the APPLICATION 6 SEQUENCE that names a key by ObjectId together with its
 * CryptoOperationParameters, plus an optional second ObjectId. The constructors only assign
 * fields. The two-argument constructor leaves keyID2 null, so the optional component can be left
 * out.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;

/**
 * Represents the ASN.1 <code>KeyRefParameters</code> type.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 6)
public class KeyRefParameters extends ASN1Encodable {

    @Position(i = 0)
    public ObjectId                keyID1;

    @Position(i = 1)
    public CryptoOperationParameters cryptoParams;

    /**
     * Last by Position, so when keyID2 is absent the first two components are unaffected.
     */
    @ASN1Optional
    @Position(i = 2)
    public ObjectId                keyID2;

    public KeyRefParameters() {
    }

    public KeyRefParameters(ObjectId keyID1, CryptoOperationParameters cryptoParams) {
        this.keyID1 = keyID1;
        this.cryptoParams = cryptoParams;
    }

    /**
     * Takes keyID2 before cryptoParams, while the Position indexes put cryptoParams at 1 and
     * keyID2 at 2.
     */
    public KeyRefParameters(ObjectId keyID1, ObjectId keyID2,
            CryptoOperationParameters cryptoParams) {
        this.keyID1 = keyID1;
        this.keyID2 = keyID2;
        this.cryptoParams = cryptoParams;
    }

    public CryptoOperationParameters getCryptoParams() {
        return this.cryptoParams;
    }

    public ObjectId getKeyID1() {
        return this.keyID1;
    }

    public ObjectId getKeyID2() {
        return this.keyID2;
    }

}
