/*
 * Describes the body of a store-data authorization token as an ASN.1 SEQUENCE tagged APPLICATION
 * 21, which StoreDataCmdsAuthorizationToken carries next to its signature. It has four elements: a
 * version, the authorizing security domain UUID, the store-data token constraints and the key
 * reference parameters. One constructor takes the four elements ready-made. Another builds the
 * nested constraint and key objects from lower-level inputs, and the no-arg constructor leaves
 * everything for the setters.
 */
package com.talnobex.asn1types.gp.authorizationtokenpayload.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.personalization.StoreDataCmdsTokenContraints;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 21)
public class StoreDataCmdsAuthorizationTokenPayload extends ASN1Encodable {

  /**
   * The Position indexes, not the order of the declarations, number the elements: version 0,
   * authorizingSd 1, tokenConstraints 2, keyRefParameters 3. This field is declared first but is
   * element 2.
   */
  @Position(i = 2)
  public StoreDataCmdsTokenContraints tokenConstraints;
  
  @Position(i = 0)
  public Integer version;
  
  @Position(i = 1)
  public UUID authorizingSd;
  
  @Position(i = 3)
  public KeyRefParameters keyRefParameters;

  /**
   * @return the authorizingSd
   */
  public UUID getAuthorizingSd() {
    return authorizingSd;
  }

  /**
   * @return the keyRefParameters
   */
  public KeyRefParameters getKeyRefParameters() {
    return keyRefParameters;
  }

  /**
   * @return the tokenConstraint
   */
  public StoreDataCmdsTokenContraints getTokenConstraints() {
    return tokenConstraints;
  }

  /**
   * @return the version
   */
  public Integer getVersion() {
    return version;
  }

  /**
   * @param authorizingSd
   *            the authorizingSd to set
   */
  public void setAuthorizingSd(UUID authorizingSd) {
    this.authorizingSd = authorizingSd;
  }

  /**
   * @param keyRefParameters
   *            the keyRefParameters to set
   */
  public void setKeyRefParameters(KeyRefParameters keyRefParameters) {
    this.keyRefParameters = keyRefParameters;
  }

  /**
   * @param tokenConstraint
   *            the tokenConstraint to set
   */
  public void setTokenConstraints(StoreDataCmdsTokenContraints tokenConstraint) {
    // The parameter is named tokenConstraint, singular, but it is assigned to the plural field
    // tokenConstraints.
    this.tokenConstraints = tokenConstraint;
  }

  /**
   * @param version
   *            the version to set
   */
  public void setVersion(Integer version) {
    this.version = version;
  }

/**
 * The argument order follows the Position indexes 0 to 3, even though the fields are declared in a
 * different order.
 */
public StoreDataCmdsAuthorizationTokenPayload(Integer version, UUID authorizingSd, StoreDataCmdsTokenContraints tokenConstraints, KeyRefParameters keyRefParameters) {
	this.version = version;
	this.tokenConstraints = tokenConstraints;
	this.authorizingSd = authorizingSd;
	this.keyRefParameters = keyRefParameters;
}
  
/**
 * Every field stays null here, so each one must be set before the object is complete.
 */
public StoreDataCmdsAuthorizationTokenPayload(){
	
}

/**
 * Builds the nested objects itself: it wraps constraintDigest in new token constraints, and it
 * pairs algorithm with operationMode in a CryptoOperationParameters that goes into
 * KeyRefParameters together with keyOid.
 */
public StoreDataCmdsAuthorizationTokenPayload(UUID authorizingSd, Algorithm algorithm, TEEOperationMode operationMode, ObjectId keyOid, int dataObjectsTotalLengthInBytes, ConstraintTokenParamsDigest constraintDigest) {
	this.tokenConstraints = new StoreDataCmdsTokenContraints(constraintDigest);
	CryptoOperationParameters cryptoOperation = new CryptoOperationParameters(algorithm, operationMode);
	this.keyRefParameters = new KeyRefParameters(keyOid, cryptoOperation);
	// The primitive int is boxed into the Integer field, so version is never null when this
	// constructor is used.
	this.version = dataObjectsTotalLengthInBytes;
	this.authorizingSd = authorizingSd;
}
}
