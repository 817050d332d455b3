/*
 * Models the APPLICATION 21 SEQUENCE inside an authorization token: a version, the authorizingSd
 * UUID, token constraints and key reference parameters. One constructor takes these four parts
 * ready-made. The other builds the nested constraint and key objects from flat arguments, so
 * callers need not assemble TokenConstraints, ConstraintTokenParamsDigest,
 * CryptoOperationParameters or KeyRefParameters themselves.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 21)
public class AuthorizationTokenPayload extends ASN1Encodable {

    /**
     * Position indexes 0 to 3 number the components in the order version, authorizingSd,
     * tokenConstraints, keyRefParameters.
     */
    @Position(i = 0)
    public Integer               version;

    @Position(i = 1)
    public UUID                  authorizingSd;

    @Position(i = 2)
    public TokenConstraints      tokenConstraints;

    @Position(i = 3)
    public KeyRefParameters      keyRefParameters;

    public AuthorizationTokenPayload() {
    }

    public AuthorizationTokenPayload(Integer version, UUID authorizingSd,
            TokenConstraints tokenConstraints,
            KeyRefParameters keyRefParameters) {
        this.version = version;
        this.tokenConstraints = tokenConstraints;
        this.authorizingSd = authorizingSd;
        this.keyRefParameters = keyRefParameters;
    }

    /**
     * Builds the nested structures from flat values. deviceId and a params digest (algorithm,
     * digest boxed to Integer, digestValue) go into a new TokenConstraints. cipherMethod and
     * teeOperationMode form the CryptoOperationParameters that join keyId in a new
     * KeyRefParameters. The int version is autoboxed to Integer.
     */
    public AuthorizationTokenPayload(UUID authorizingSd, Algorithm algorithm,
            int digest, byte[] digestValue, Algorithm cipherMethod,
            TEEOperationMode teeOperationMode, ObjectId keyId,
            int version, ConstraintDeviceId deviceId) {

        tokenConstraints = new TokenConstraints();
        tokenConstraints.setDeviceId(deviceId);

        ConstraintTokenParamsDigest paramsDigest = new ConstraintTokenParamsDigest(
                algorithm, Integer.valueOf(digest), digestValue);
        tokenConstraints.setParamsDigest(paramsDigest);

        CryptoOperationParameters cryptoParams = new CryptoOperationParameters(
                cipherMethod, teeOperationMode);

        // Uses the two-argument KeyRefParameters constructor, so keyID2 stays null and that
        // optional component is absent.
        keyRefParameters = new KeyRefParameters(keyId, cryptoParams);

        this.version = version;
        this.authorizingSd = authorizingSd;
    }

    public UUID getAuthorizingSd() {
        return this.authorizingSd;
    }

    public KeyRefParameters getKeyRefParameters() {
        return this.keyRefParameters;
    }

    public TokenConstraints getTokenConstraints() {
        return this.tokenConstraints;
    }

    public Integer getVersion() {
        return this.version;
    }

    public void setAuthorizingSd(UUID authorizingSd) {
        this.authorizingSd = authorizingSd;
    }

    public void setKeyRefParameters(KeyRefParameters keyRefParameters) {
        this.keyRefParameters = keyRefParameters;
    }

    public void setTokenConstraints(TokenConstraints tokenConstraints) {
        this.tokenConstraints = tokenConstraints;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

}
