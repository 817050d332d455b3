/*
 * Describes an install-trusted-application command as an ASN.1 SEQUENCE tagged APPLICATION 65. It
 * holds the application UUID, the target security domain UUID, the initial lifecycle state and the
 * application file bytes. It also holds two optional values, encryption parameters and UUID
 * verification parameters, each paired with an ASN1NULL marker. The four-argument constructor
 * marks both optional values absent, and only the two optional values have setters, which keep
 * each pair exclusive.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.uuidverificationparameters.UUIDVerificationParameters;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION, value=65)
public class InstallTA extends ASN1Encodable{
  
  public UUID getTa() {
		return ta;
	}

	public UUID getTargetSD() {
		return targetSD;
	}

	public TALifecycleState getInitialState() {
		return initialState;
	}
	
	public KeyRefParameters getEncryptionParams() {
		return encryptionParams;
	}
	
	/**
	 * Null puts a fresh ASN1NULL in nullEncryptionParams and clears encryptionParams, and a value
	 * does the reverse, so exactly one of the two is non-null afterwards.
	 */
	public void setEncryptionParams(KeyRefParameters encryptionParams) {
	  if(encryptionParams==null){
	    this.encryptionParams=null;
	    this.nullEncryptionParams=new ASN1NULL();
	  }else{
	    this.nullEncryptionParams=null;
	    this.encryptionParams = encryptionParams;
	  }
	}

	public UUIDVerificationParameters getIdVerificationParams() {
		return idVerificationParams;
	}
	
	/**
	 * This uses the same exclusive swap, between idVerificationParams and
	 * nullIdVerificationParams.
	 */
	public void setIdVerificationParams(
			UUIDVerificationParameters idVerificationParams) {
	  if(idVerificationParams==null){
	    this.idVerificationParams=null;
	    this.nullIdVerificationParams=new ASN1NULL();
	  }else{
	      this.nullIdVerificationParams=null;
	    this.idVerificationParams = idVerificationParams;
	  }
	}
	
	public byte[] getApplicationFile() {
		return applicationFile;
	}
	
	/**
	 * The four plain elements come only from this constructor or from direct field writes, since
	 * they have no setters.
	 */
	public InstallTA(UUID ta, UUID targetSD, TALifecycleState initialState,
			byte[] applicationFile) {
		super();
		this.ta = ta;
		this.targetSD = targetSD;
		this.initialState = initialState;
		this.applicationFile = applicationFile;
		// Both optional values start absent, each represented by its own new ASN1NULL.
		this.nullEncryptionParams=new ASN1NULL();
		this.nullIdVerificationParams=new ASN1NULL();
	}

	public UUID ta;
	public UUID targetSD;

	public TALifecycleState initialState;

	@ASN1Optional
	public KeyRefParameters encryptionParams;

	@ASN1Optional
  public ASN1NULL nullEncryptionParams;
	
	@ASN1Optional
	public UUIDVerificationParameters idVerificationParams;
	
	@ASN1Optional
  public ASN1NULL nullIdVerificationParams;

	/**
	 * The bytes are stored by reference, not copied.
	 */
	public byte[] applicationFile;
	
	/**
	 * Leaves every field null, including both ASN1NULL markers.
	 */
	public InstallTA(){
		
	}
}
