/*
 * Models an untagged SEQUENCE that wraps one container: an Integer type code, an optional header
 * and one of raw anyData, a CmdReqPayload or a CmdRespPayload. Each typed constructor runs
 * validate first, then stores the enum's numeric value and the header. It fills only its own
 * payload field and leaves the other two null as absent optional components.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.constants.ContainerTypes;

@ASN1Sequence
public class ContainerContent extends ASN1Encodable {

    @Position(i = 0)
    public Integer type;

    @Position(i = 1)
    @ASN1Optional
    public byte[] header;

    @Position(i = 2)
    @ASN1Optional
    public byte[] anyData;

    @Position(i = 3)
    @ASN1Optional
    public CmdReqPayload cmdReqPayload;

    @Position(i = 4)
    @ASN1Optional
    public CmdRespPayload cmdRespPayload;

    public ContainerContent() {
    }

    public ContainerContent(ContainerTypes type, byte[] header,
            CmdReqPayload payload) {
        // A null type passes validate, because the check compares by identity, but then fails with
        // NullPointerException at type.getValue().
        validate(type, header);
        this.type = type.getValue();
        this.header = header;
        this.cmdReqPayload = payload;
    }

    public ContainerContent(ContainerTypes type, byte[] header,
            CmdRespPayload payload) {
        validate(type, header);
        this.type = type.getValue();
        this.header = header;
        this.cmdRespPayload = payload;
    }

    public ContainerContent(ContainerTypes type, byte[] header, byte[] anyData) {
        validate(type, header);
        this.type = type.getValue();
        this.header = header;
        this.anyData = anyData;
    }

    /**
     * Rejects a non-null header for ADMIN_GENERIC_CONT_TYPE; every other type accepts either a
     * header or null.
     */
    private void validate(ContainerTypes type, byte[] header) {
        if (type == ContainerTypes.ADMIN_GENERIC_CONT_TYPE && header != null) {
            throw new IllegalArgumentException(
                    "header must be null if container type"
                            + "is "
                            + ContainerTypes.ADMIN_GENERIC_CONT_TYPE.name());
        }
    }

    public byte[] getAnyData() {
        return this.anyData;
    }

    public CmdReqPayload getCmdReqPayload() {
        return this.cmdReqPayload;
    }

    public CmdRespPayload getCmdRespPayload() {
        return this.cmdRespPayload;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public Integer getType() {
        return this.type;
    }

}
