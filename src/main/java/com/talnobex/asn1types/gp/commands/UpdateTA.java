/*
 * Describes an update-trusted-application command as an ASN.1 SEQUENCE tagged APPLICATION 67. It
 * holds the application UUID, a lifecycle state typed SDLifecycleState and the application file
 * bytes. It also holds optional encryption and UUID verification parameters, each paired with an
 * ASN1NULL marker. The three-argument constructor marks both optional values absent, and the two
 * optional setters keep each pair exclusive. Every other field has a plain setter, and the class
 * extends nothing.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.uuidverificationparameters.UUIDVerificationParameters;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 67)
public class UpdateTA {
	
	public UUID ta;
	public SDLifecycleState initialState;
	/**
	 * Each optional value sits directly above its ASN1NULL partner, which stands in for it when it
	 * is absent.
	 */
	@ASN1Optional
	public KeyRefParameters encryptionParams;
	@ASN1Optional
  public ASN1NULL nullEncryptionParams;
	@ASN1Optional
	public UUIDVerificationParameters idVerificationParams;
	@ASN1Optional
	public ASN1NULL nullIdVerificationParams;
	
	/**
	 * The array is held by reference, here and in the constructor and setter.
	 */
	public byte[] applicationFile;

	/**
	 * Leaves every field null, so neither side of an optional pair is set.
	 */
	public UpdateTA() {
	}

	/**
	 * Unlike InstallTA, there is no target security domain argument here. Both optional values
	 * start absent through their new ASN1NULL markers.
	 */
	public UpdateTA(UUID ta, SDLifecycleState initialState, byte[] applicationFile) {
		// The class extends nothing, so this calls Object's constructor.
		super();
		this.ta = ta;
		this.initialState = initialState;
		this.applicationFile = applicationFile;
		this.nullEncryptionParams=new ASN1NULL();
		this.nullIdVerificationParams=new ASN1NULL();
	}

	/**
	 * @return the applicationFile
	 */
	public byte[] getApplicationFile() {
		return applicationFile;
	}
	/**
	 * @return the encryptionParams
	 */
	public KeyRefParameters getEncryptionParams() {
		return encryptionParams;
	}
	/**
	 * @return the idVerificationParams
	 */
	public UUIDVerificationParameters getIdVerificationParams() {
		return idVerificationParams;
	}
	/**
	 * @return the initialState
	 */
	public SDLifecycleState getInitialState() {
		return initialState;
	}
	/**
	 * @return the ta
	 */
	public UUID getTa() {
		return ta;
	}
	/**
	 * @param applicationFile the applicationFile to set
	 */
	public void setApplicationFile(byte[] applicationFile) {
		this.applicationFile = applicationFile;
	}
	/**
	 * @param encryptionParams the encryptionParams to set
	 */
	public void setEncryptionParams(KeyRefParameters encryptionParams) {
		  // Null installs a fresh ASN1NULL marker and clears encryptionParams, and a value clears
		  // the marker instead, so exactly one of the pair is set after the call.
		  if(encryptionParams==null){
		    this.encryptionParams=null;
		    this.nullEncryptionParams=new ASN1NULL();
		  }else{
		    this.nullEncryptionParams=null;
		    this.encryptionParams = encryptionParams;
		  }
	}
	/**
	 * @param idVerificationParams the idVerificationParams to set
	 */
	public void setIdVerificationParams(
			UUIDVerificationParameters idVerificationParams) {
			  // This follows the same exclusive-pair rule, between idVerificationParams and
			  // nullIdVerificationParams.
			  if(idVerificationParams==null){
			    this.idVerificationParams=null;
			    this.nullIdVerificationParams=new ASN1NULL();
			  }else{
			      this.nullIdVerificationParams=null;
			    this.idVerificationParams = idVerificationParams;
			  }	}
	/**
	 * @param initialState the initialState to set
	 */
	public void setInitialState(SDLifecycleState initialState) {
		this.initialState = initialState;
	}
	/**
	 * @param ta the ta to set
	 */
	public void setTa(UUID ta) {
		this.ta = ta;
	}
}
