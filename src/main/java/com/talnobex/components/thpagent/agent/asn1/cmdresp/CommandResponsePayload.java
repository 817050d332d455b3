package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * ASN.1 SEQUENCE that carries the command return code, tagged APPLICATION 1. Changing the tag
 * changes the encoded bytes.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION,
         value = 1)
public class CommandResponsePayload extends ASN1Encodable {

   /**
    * This is the only element, at position 0. It is null until set or decoded.
    */
   @Position(i = 0) public Long returnCode;

   /**
    * Gets the returnCode.
    * 
    * @return the returnCode
    */
   public Long getReturnCode() {
      return returnCode;
   }

   /**
    * Sets the returnCode.
    * 
    * @param returnCode
    *           the returnCode to set
    */
   public void setReturnCode(Long returnCode) {
      this.returnCode = returnCode;
   }

}
