/*
 * Models an ASN.1 sequence of exactly three attribute values. Each is held in a public field with
 * a plain getter and setter, and none carries a Position annotation, unlike most sequences
 * alongside it.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.talnobex.asn1types.gp.attribute.Attribute;

@ASN1Sequence
public class KeyAttributes extends ASN1Encodable {
  public Attribute attr1;

  public Attribute attr2;

  public Attribute attr3;

  public Attribute getAttr1() {
    return this.attr1;
  }

  public Attribute getAttr2() {
    return this.attr2;
  }

  public Attribute getAttr3() {
    return this.attr3;
  }

  public void setAttr1(final Attribute value) {
    this.attr1 = value;
  }

  public void setAttr2(final Attribute value) {
    this.attr2 = value;
  }

  public void setAttr3(final Attribute value) {
    this.attr3 = value;
  }
}
