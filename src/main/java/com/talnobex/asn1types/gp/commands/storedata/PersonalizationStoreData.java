/*
 * Builds a store-data message whose payload is encrypted device configuration, encoded under the
 * same APPLICATION 85 sequence tag and field order as StoreData. The three-argument constructor
 * fills the parent's target id and ciphertext, then attaches decryption parameters that point at
 * an ECIES P-256 key used in decrypt mode.
 */
package com.talnobex.asn1types.gp.commands.storedata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 85)
public class PersonalizationStoreData extends StoreData {

    public PersonalizationStoreData(){
        super();
    }

    public PersonalizationStoreData(UUID sdId, byte[] deviceConfigEncrypted, ObjectId asymKeyId){
        super(sdId);
        super.setCipheredText(deviceConfigEncrypted);

        CryptoOperationParameters cryptoOperationParameters = new CryptoOperationParameters(Algorithm.TEE_TT_ALG_ECIES_P256,
                TEEOperationMode.TEE_MODE_DECRYPT);

        // Assigns the inherited public field directly rather than through setDecryptionParams;
        // either way it fills sequence position 1.
        decryptionParams = new KeyRefParameters(asymKeyId, cryptoOperationParameters);
    }

    public static void main(String[] args) {

    }
}
