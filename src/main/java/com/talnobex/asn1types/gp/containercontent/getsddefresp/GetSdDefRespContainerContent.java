/*
 * Models an ASN.1 sequence of an integer container type and a response payload, held in public
 * fields with plain getters and setters.
 */
package com.talnobex.asn1types.gp.containercontent.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdresppayload.getsddefresp.GetSdDefRespCmdRespPayload;

@ASN1Sequence
public class GetSdDefRespContainerContent extends ASN1Encodable {
  /**
   * Declared before containerType yet given Position index 1 against its 0, so the indices, not
   * source order, set where each element sits.
   */
  @Position(i = 1)
  public GetSdDefRespCmdRespPayload cmdRespPayload;

  @Position(i = 0)
  public Integer containerType;

  public GetSdDefRespCmdRespPayload getCmdRespPayload() {
    return this.cmdRespPayload;
  }

  public Integer getContainerType() {
    return this.containerType;
  }

  public void setCmdRespPayload(final GetSdDefRespCmdRespPayload value) {
    this.cmdRespPayload = value;
  }

  public void setContainerType(final Integer value) {
    this.containerType = value;
  }
}
