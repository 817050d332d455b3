package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Untagged SEQUENCE nested inside SecurityContainer: a container type followed by the command
 * response payload.
 */
@ASN1Sequence
public class ContainerContent extends ASN1Encodable {

   @Position(i = 0) public Integer containerType;

   /**
    * Both fields stay null until set or decoded. SecurityContainer.getReturnCode dereferences this
    * one without a check.
    */
   @Position(i = 1) public CommandResponsePayload cmdRespPayload;

   /**
    * Gets the cmdRespPayload.
    * 
    * @return the cmdRespPayload
    */
   public CommandResponsePayload getCmdRespPayload() {
      return cmdRespPayload;
   }

   /**
    * Gets the containerType.
    * 
    * @return the containerType
    */
   public Integer getContainerType() {
      return containerType;
   }

   /**
    * Sets the cmdRespPayload.
    * 
    * @param cmdRespPayload
    *           the cmdRespPayload to set
    */
   public void setCmdRespPayload(CommandResponsePayload cmdRespPayload) {
      this.cmdRespPayload = cmdRespPayload;
   }

   /**
    * Sets the containerType.
    * 
    * @param containerType
    *           the containerType to set
    */
   public void setContainerType(Integer containerType) {
      this.containerType = containerType;
   }

}
