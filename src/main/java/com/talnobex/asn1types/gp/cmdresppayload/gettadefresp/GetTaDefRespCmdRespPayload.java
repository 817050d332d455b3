/*
 * Models the reply to a trusted-application definition request as an ASN.1 SEQUENCE tagged
 * APPLICATION 1. It holds a Long return code at position 0 and a TrustedApplication at position 1.
 * The two-argument constructor stores both values, the no-arg constructor leaves them null, and
 * the setters replace them one at a time without checks.
 */
package com.talnobex.asn1types.gp.cmdresppayload.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.trustedapplication.TrustedApplication;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class GetTaDefRespCmdRespPayload extends ASN1Encodable{

  @Position(i=0)
  public Long returnCode;
	
  @Position(i=1)
  public TrustedApplication trustedApplication;

	public Long getReturnCode() {
	  return returnCode;
	}
	
	public TrustedApplication getTrustedApplication() {
		return trustedApplication;
	}

	public void setReturnCode(Long returnCode) {
		this.returnCode = returnCode;
	}

	public void setTrustedApplication(TrustedApplication trustedApplication) {
		this.trustedApplication = trustedApplication;
	}

	/**
	 * Stores both arguments as given, and either may be null.
	 */
	public GetTaDefRespCmdRespPayload(Long returnCode,
			TrustedApplication trustedApplication) {
		super();
		this.returnCode = returnCode;
		this.trustedApplication = trustedApplication;
	}

	public GetTaDefRespCmdRespPayload(){
	  
  }
}
