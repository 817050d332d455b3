/*
 * Holds two big-integer components named R and S as an ASN.1 sequence.
 * CryptographicData.getSignatureElements decodes its keyMaterial into this type and throws
 * IOException if that decode fails.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

import java.math.BigInteger;

@ASN1Sequence
public class SignatureElements extends ASN1Encodable {
  public BigInteger signatureR;

  public BigInteger signatureS;

  public BigInteger getSignatureR() {
    return this.signatureR;
  }

  public BigInteger getSignatureS() {
    return this.signatureS;
  }

  public void setSignatureR(final BigInteger value) {
    this.signatureR = value;
  }

  public void setSignatureS(final BigInteger value) {
    this.signatureS = value;
  }
}
