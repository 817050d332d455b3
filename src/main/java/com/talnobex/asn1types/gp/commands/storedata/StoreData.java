/*
 * Holds a three-field sequence, encoded with APPLICATION tag 85: the target UUID, the key
 * reference and parameters for decryption, and the encrypted bytes. The Position indices fix the
 * encoding order 0, 1, 2, so reordering fields or changing the indices changes the encoded layout.
 * Fields are public and are set through constructors or setters; any left unset stay null.
 */
package com.talnobex.asn1types.gp.commands.storedata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.UUID;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 85)
public class StoreData extends ASN1Encodable {

    @Position(i=0)
    public UUID taOrSd;
    @Position(i=1)
    public KeyRefParameters decryptionParams;
    @Position(i=2)
    public byte [] cipheredText;


    public StoreData() {

    }

    public StoreData(UUID taOrSd) {
        this.taOrSd = taOrSd;
    }

    /**
     * Chains to the one-argument constructor for taOrSd, then stores the other two references; the
     * byte array is kept, not copied, so later changes by the caller show through.
     */
    public StoreData(UUID taOrSd, KeyRefParameters decryptionParams, byte []cipheredText) {
        this(taOrSd);
        this.decryptionParams = decryptionParams;
        this.cipheredText = cipheredText;
    }

    public byte[] getCipheredText() {
        return cipheredText;
    }

    public KeyRefParameters getDecryptionParams() {
        return decryptionParams;
    }

    public UUID getTaOrSd() {
        return taOrSd;
    }

    public void setCipheredText(byte[] cipheredText) {
        this.cipheredText = cipheredText;
    }

    public void setDecryptionParams(KeyRefParameters decryptionParams) {
        this.decryptionParams = decryptionParams;
    }

    public void setTaOrSd(UUID taOrSd) {
        this.taOrSd = taOrSd;
    }
}
