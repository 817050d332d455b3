/*
 * Models the reply to a get-security-domain-definition request as an ASN.1 SEQUENCE tagged
 * APPLICATION 1: a Long return code at position 0 and the returned security domain at position 1.
 * No constructor is declared, so Java supplies a no-arg one, and both fields start null until the
 * setters run.
 */
package com.talnobex.asn1types.gp.cmdresppayload.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class GetSdDefRespCmdRespPayload {

  @Position(i=0)
  public Long returnCode;
	
  @Position(i=1)
  public GetSdDefCmdRespSecurityDomain getSdDefCmdRespSecurityDomain;
  
  
/**
 * The getter's name doubles the "get" because the field itself begins with getSdDef.
 */
public GetSdDefCmdRespSecurityDomain getGetSdDefCmdRespSecurityDomain() {
	return getSdDefCmdRespSecurityDomain;
}
public Long getReturnCode() {
	return returnCode;
}
public void setGetSdDefCmdRespSecurityDomain(
		GetSdDefCmdRespSecurityDomain getSdDefCmdRespSecurityDomain) {
	this.getSdDefCmdRespSecurityDomain = getSdDefCmdRespSecurityDomain;
}
public void setReturnCode(Long returnCode) {
	this.returnCode = returnCode;
}
  
  
}
