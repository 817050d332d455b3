package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Outer SEQUENCE, tagged APPLICATION 23, that holds a version followed by the ContainerContent.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION,
         value = 23)
public class SecurityContainer extends ASN1Encodable {

   /**
    * The version comes first, at position 0.
    */
   @Position(i = 0) public Integer version;

   @Position(i = 1) public ContainerContent content;

   /**
    * Gets the content.
    * 
    * @return the content
    */
   public ContainerContent getContent() {
      return content;
   }

   /**
    * Reaches through two levels. It throws NullPointerException if content or its payload is null,
    * and returns null if the return code was never set.
    */
   public Long getReturnCode() {
      return content.getCmdRespPayload().getReturnCode();
   }

   /**
    * Gets the version.
    * 
    * @return the version
    */
   public Integer getVersion() {
      return version;
   }

   /**
    * Sets the content.
    * 
    * @param content
    *           the content to set
    */
   public void setContent(ContainerContent content) {
      this.content = content;
   }

   /**
    * Sets the version.
    * 
    * @param version
    *           the version to set
    */
   public void setVersion(Integer version) {
      this.version = version;
   }

}
