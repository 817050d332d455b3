/*
 * Pairs a numeric type with a get-SD-definition request payload as an untagged two-field sequence,
 * with type first and payload second by Position index.
 */
package com.talnobex.asn1types.gp.containercontent.getdddefreq;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdreqpayload.getsddef.GetSdDefCmdReqPayload;

@ASN1Sequence
public class GetSdDefReqContainerContent extends ASN1Encodable {

    @Position(i = 0)
    public Long type;
    @Position(i = 1)
    public GetSdDefCmdReqPayload cmdReqPayload;

    /**
     * Both arguments are stored as given; the no-argument constructor below leaves both fields
     * null for the setters to fill later.
     */
    public GetSdDefReqContainerContent(Long type, GetSdDefCmdReqPayload cmdReqPayload) {
        this.type = type;
        this.cmdReqPayload = cmdReqPayload;
    }

    public GetSdDefCmdReqPayload getCmdReqPayload() {
        return cmdReqPayload;
    }

    public Long getType() {
        return type;
    }

    public void setCmdReqPayload(GetSdDefCmdReqPayload cmdReqPayload) {
        this.cmdReqPayload = cmdReqPayload;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public GetSdDefReqContainerContent() {
    }
}
