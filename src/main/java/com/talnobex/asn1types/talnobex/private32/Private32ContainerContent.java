/*
 * A sequence of an Integer container type at index 0 followed by a CmdRespPayload at index 1. The
 * payload is the gp CmdRespPayload type, not Private32CmdRespPayload.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.CmdRespPayload;

@ASN1Sequence
public class Private32ContainerContent {

	/**
	 * A boxed Integer, so it is null until it is set.
	 */
	@Position(i = 0)
    public Integer containerType;

	@Position(i = 1)
    public CmdRespPayload commandResponse;

	public CmdRespPayload getCommandResponse() {
		return commandResponse;
	}

	public Integer getContainerType() {
		return containerType;
	}

	public void setCommandResponse(CmdRespPayload commandResponse) {
		this.commandResponse = commandResponse;
	}

	public void setContainerType(Integer containerType) {
		this.containerType = containerType;
	}
	
		
}
