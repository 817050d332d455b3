/*
 * Wraps a single stored data object as a one-element ASN.1 sequence, and CryptographicData decodes
 * its keyMaterial bytes into this type.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;

@ASN1Sequence
public class InstallL1SDElements extends ASN1Encodable {
  public StoredDataObject publicKeyObject;

  public StoredDataObject getPublicKeyObject() {
    return this.publicKeyObject;
  }

  public void setPublicKeyObject(final StoredDataObject value) {
    this.publicKeyObject = value;
  }
}
