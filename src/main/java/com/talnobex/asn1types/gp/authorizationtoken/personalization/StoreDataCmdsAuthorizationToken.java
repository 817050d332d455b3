/*
 * Holds a signed authorization token as an ASN.1 SEQUENCE with APPLICATION tag 22. Its Position
 * indexes put the StoreDataCmdsAuthorizationTokenPayload first (0) and the signature bytes second
 * (1). The getters, setters and the two constructors only read or write these two public fields
 * and check nothing.
 */
package com.talnobex.asn1types.gp.authorizationtoken.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.authorizationtokenpayload.personalization.StoreDataCmdsAuthorizationTokenPayload;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 22)
public class StoreDataCmdsAuthorizationToken extends ASN1Encodable {
	
  @Position(i=0)
  public StoreDataCmdsAuthorizationTokenPayload payload;

  /**
   * The array is stored by reference, not copied, so changes to the caller's array later show up
   * in this token.
   */
  @Position(i=1)
  public byte[] signature;

  /**
   * @return the payload
   */
  public StoreDataCmdsAuthorizationTokenPayload getPayload() {
    return payload;
  }

  /**
   * @return the signature
   */
  public byte[] getSignature() {
    return signature;
  }


  /**
   * @param payload the payload to set
   */
  public void setPayload(StoreDataCmdsAuthorizationTokenPayload payload) {
    this.payload = payload;
  }

  /**
   * @param signature the signature to set
   */
  public void setSignature(byte[] signature) {
    this.signature = signature;
  }

/**
 * Either argument may be null, since nothing is checked here.
 */
public StoreDataCmdsAuthorizationToken(StoreDataCmdsAuthorizationTokenPayload payload, byte[] signature) {
	
  this.payload=payload;
  this.signature=signature;
}

/**
 * Leaves payload and signature null until the setters or direct field writes fill them.
 */
public StoreDataCmdsAuthorizationToken() {}
	
}
