/*
 * Describes a crypto operation as an ASN.1 sequence tagged application 5. It holds a required
 * algorithm id and operation mode, then optional algorithm parameters, an attribute and an
 * authenticated-encryption value. Constructors take Algorithm and TEEOperationMode constants and
 * store their integer values. Each three-argument constructor fills exactly one optional element
 * and leaves the others null.
 */
package com.talnobex.asn1types.gp.cryptooperationparameters;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 5)
public class CryptoOperationParameters extends ASN1Encodable {
  public static final int MIN_ALGO_PARAMS = 1;
  public static final int MAX_ALGO_PARAMS = 3;
  
  /**
   * Repeats the application tag number 5 from the class annotation, so the two must be changed
   * together.
   */
  public static final int TAG_VALUE = 5;
  /**
   * Carries index 4 though declared first, and the optional elements at indices 2 to 4 may all be
   * null.
   */
  @ASN1Optional
  @Position(i = 4)
  public AEValue aeValue;

  @ASN1Optional
  @Position(i = 2)
  public byte[] algoParams;
  @Position(i = 0)
  public Integer algorithmId;
  @Position(i = 1)
  public Integer operationMode;
  
  @ASN1Optional
  @Position(i = 3)
  public Attribute attrValue;

  public AEValue getAeValue() {
    return this.aeValue;
  }

  public byte[] getAlgoParams() {
    return this.algoParams;
  }

  public Integer getAlgorithmId() {
    return this.algorithmId;
  }

  public Attribute getAttrValue() {
    return this.attrValue;
  }

  public Integer getOperationMode() {
    return this.operationMode;
  }

  public void setAeValue(final AEValue value) {
    this.aeValue = value;
  }

  public void setAlgoParams(final byte[] value) {
    this.algoParams = value;
  }

  public void setAlgorithmId(final Integer value) {
    this.algorithmId = value;
  }

  public void setAttrValue(final Attribute value) {
    this.attrValue = value;
  }

  public void setOperationMode(final Integer value) {
    this.operationMode = value;
  }
  
  public CryptoOperationParameters() {};
  
  /**
   * Calls getValue on both arguments, so a null algorithm or mode throws NullPointerException. All
   * optional elements are left null.
   */
  public CryptoOperationParameters(Algorithm algorithm, TEEOperationMode operationMode) {
    this.algorithmId = (algorithm.getValue());
    this.operationMode = operationMode.getValue();
  }
  
  /**
   * Keeps the caller's byte array itself, not a copy, as algoParams.
   */
  public CryptoOperationParameters(Algorithm algorithm, TEEOperationMode operationMode, byte[] algostring) {
    this.algorithmId = (algorithm.getValue());
    this.operationMode = operationMode.getValue();
    this.algoParams = algostring;
  }
  
  /**
   * Fills only attrValue, so algoParams and aeValue stay null.
   */
  public CryptoOperationParameters(Algorithm algorithm, TEEOperationMode operationMode, Attribute attributetValue) {
    this.algorithmId = (algorithm.getValue());
    this.operationMode = operationMode.getValue();
    this.attrValue = attributetValue;
  }
  
  public CryptoOperationParameters(Algorithm algorithm, TEEOperationMode operationMode, AEValue aeValue) {
    this.algorithmId = (algorithm.getValue());
    this.operationMode = operationMode.getValue();
    this.aeValue = aeValue;
  }    
}
