/*
 * Models an ASN.1 sequence of a required nonce, then an optional tag and optional additional data,
 * all as raw byte arrays.
 */
package com.talnobex.asn1types.gp.cryptooperationparameters;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
public class AEValue extends ASN1Encodable {
  @ASN1Optional
  @Position(i = 2)
  public byte[] aad;

  @ASN1Optional
  @Position(i = 1)
  public byte[] tag;

  @Position(i = 0)
  public byte[] nonce;

  public byte[] getAad() {
    return this.aad;
  }

  public byte[] getNonce() {
    return this.nonce;
  }

  public byte[] getTag() {
    return this.tag;
  }

  public void setAad(final byte[] value) {
    this.aad = value;
  }

  public void setTag(final byte[] value) {
    this.tag = value;
  }
  
  public AEValue() {}
  
  /**
   * Sets only the nonce, and tag and aad stay null until set. Nonce has no setter, so it is given
   * only here or through the public field.
   */
  public AEValue(byte[] nonce) {
    this.nonce = nonce;
  }
}
