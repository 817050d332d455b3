/*
 * Models an ASN.1 sequence of a numeric type, held as a Long, and a response payload. It can be
 * built empty and filled through setters, or filled at once by the two-argument constructor.
 */
package com.talnobex.asn1types.gp.containercontent.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdresppayload.gettadefresp.GetTaDefRespCmdRespPayload;

@ASN1Sequence
public class GetTaDefRespContainerContent extends ASN1Encodable {
  @Position(i = 0)
  public Long type;

  @Position(i = 1)
  public GetTaDefRespCmdRespPayload cmdRespPayload;

  public Long getType() {
      return type;
  }

  public void setType(Long value) {
      type = value;
  }

  public GetTaDefRespCmdRespPayload getCmdRespPayload() {
    return this.cmdRespPayload;
  }

  public void setCmdRespPayload(final GetTaDefRespCmdRespPayload value) {
    this.cmdRespPayload = value;
  }

  public GetTaDefRespContainerContent() {}
  /**
   * Stores both values as given, with no null or range check, so either one may still be null
   * afterwards.
   */
  public GetTaDefRespContainerContent(Long type, GetTaDefRespCmdRespPayload cmdRespPayload) {
    this.type = type;
    this.cmdRespPayload = cmdRespPayload;
  }
}
