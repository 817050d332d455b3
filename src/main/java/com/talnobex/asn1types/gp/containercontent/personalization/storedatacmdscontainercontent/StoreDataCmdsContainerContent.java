/*
 * Models an ASN.1 sequence of an integer container type and a request payload. Callers either use
 * the empty constructor with setters or pass both values to the two-argument constructor.
 */
package com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdreqpayload.personalization.StoreDataCmdsCmdReqPayload;

@ASN1Sequence
public class StoreDataCmdsContainerContent extends ASN1Encodable {

  /**
   * Declared first but given index 1, while containerType has index 0.
   */
  @Position(i = 1)
  public StoreDataCmdsCmdReqPayload cmdReqPayload;

  @Position(i = 0)
  public Integer containerType;

  public StoreDataCmdsCmdReqPayload getCmdReqPayload() {
    return this.cmdReqPayload;
  }

  public Integer getContainerType() {
    return this.containerType;
  }

  public void setCmdReqPayload(final StoreDataCmdsCmdReqPayload value) {
    this.cmdReqPayload = value;
  }

  public void setContainerType(final Integer value) {
    this.containerType = value;
  }

  public StoreDataCmdsContainerContent() {
  }

  /**
   * Takes the container type first, matching its index-0 position, and stores both arguments
   * unchecked.
   */
  public StoreDataCmdsContainerContent(Integer containerType, StoreDataCmdsCmdReqPayload cmdReqPayload) {
    this.containerType = containerType;
    this.cmdReqPayload = cmdReqPayload;
  }
}
