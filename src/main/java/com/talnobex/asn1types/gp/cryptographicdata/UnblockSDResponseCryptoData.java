/*
 * Models the optional unblock response inside CryptographicData as an ASN.1 sequence of five
 * elements: a return code, a UUID, a device id, a printable string and a list of attributes. These
 * are ordered by their Position indices 0 to 4 rather than by declaration order.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;

import java.util.List;

@ASN1Sequence
public class UnblockSDResponseCryptoData extends ASN1Encodable {
  /**
   * Declared first but has the highest index, 4, so it is the last element. The setter keeps the
   * caller's list instance, so later changes to that list show here.
   */
  @Position(i = 4)
  public List<Attribute> attributes;

  @Position(i = 3)
  public PrintableString magicBytes;

  @Position(i = 0)
  public Integer returnCode;

  @Position(i = 1)
  public UUID sdUUID;

  @Position(i = 2)
  public ConstraintDeviceId suid;

  public List<Attribute> getAttributes() {
    return this.attributes;
  }

  public PrintableString getMagicBytes() {
    return this.magicBytes;
  }

  public Integer getReturnCode() {
    return this.returnCode;
  }

  public UUID getSdUUID() {
    return this.sdUUID;
  }

  public ConstraintDeviceId getSuid() {
    return this.suid;
  }

  public void setAttributes(final List<Attribute> value) {
    this.attributes = value;
  }

  public void setMagicBytes(final PrintableString value) {
    this.magicBytes = value;
  }

  public void setReturnCode(final Integer value) {
    this.returnCode = value;
  }

  public void setSdUUID(final UUID value) {
    this.sdUUID = value;
  }

  public void setSuid(final ConstraintDeviceId value) {
    this.suid = value;
  }
}
