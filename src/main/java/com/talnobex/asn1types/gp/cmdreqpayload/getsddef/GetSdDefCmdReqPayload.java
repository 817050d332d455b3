/*
 * Pairs a Long version with a RetrieveSDDefinition command in an ASN.1 SEQUENCE tagged APPLICATION
 * 0, with the version at position 0 and the command at position 1. The accessors and both
 * constructors read or assign the two public fields directly, without checks.
 */
package com.talnobex.asn1types.gp.cmdreqpayload.getsddef;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class GetSdDefCmdReqPayload {

  @Position(i=0)
  public Long version;
	
  @Position(i=1)
  public RetrieveSDDefinition command;
	
public RetrieveSDDefinition getCommand() {
		return command;
	}
	public Long getVersion() {
		return version;
	}
	public void setCommand(RetrieveSDDefinition command) {
		this.command = command;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
/**
 * The class extends nothing here, so super() calls Object's constructor.
 */
public GetSdDefCmdReqPayload(Long version, RetrieveSDDefinition command) {
	super();
	this.version = version;
	this.command = command;
}

  /**
   * Leaves version and command null.
   */
  public GetSdDefCmdReqPayload(){
	  
  }
}
