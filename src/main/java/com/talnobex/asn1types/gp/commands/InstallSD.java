/*
 * Describes an install-security-domain command as an ASN.1 SEQUENCE tagged APPLICATION 74. It has
 * four plain elements: the new domain's UUID, the target domain's UUID, the initial lifecycle
 * state and a list of privileges. Three values are optional: authority, cryptographic data and
 * UUID verification parameters. Each has a partner ASN1NULL field, and the setters keep the two
 * fields of a pair exclusive. The four-argument constructor starts all three optional values as
 * absent by filling the ASN1NULL partners, while the no-arg constructor leaves both fields of
 * every pair null.
 */
package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.Authority;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.asn1types.gp.uuidverificationparameters.UUIDVerificationParameters;

import java.util.List;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 74)
public class InstallSD extends ASN1Encodable{
  
  public UUID getSd() {
		return sd;
	}
  
	public void setSd(UUID sd) {
		this.sd = sd;
	}
	
	public UUID getTargetSD() {
		return targetSD;
	}
	
	public void setTargetSD(UUID targetSD) {
		this.targetSD = targetSD;
	}

	public SDLifecycleState getInitialState() {
		return initialState;
	}
	
	public void setInitialState(SDLifecycleState initialState) {
		this.initialState = initialState;
	}

	public List<Privilege> getPrivileges() {
		return privileges;
	}
	
	public void setPrivileges(List<Privilege> privileges) {
		this.privileges = privileges;
	}

	public Authority getAuthority() {
		return authority;
	}
	
	/**
	 * Null sets a fresh ASN1NULL in nullAuthority and clears authority, and a value clears the
	 * marker instead. Either way, exactly one of the pair is set after the call.
	 */
	public void setAuthority(Authority authority) {
	  if(authority==null){
	    this.authority=null;
	    this.nullAuthority=new ASN1NULL();
	  }else{
	    this.nullAuthority=null;
	    this.authority = authority;
            }
    }

	public CryptographicData getCryptographicData() {
		return cryptographicData;
	}
	
	/**
	 * This follows the same exclusive-pair rule as setAuthority, with nullCryptoData as the marker
	 * for absent cryptographic data.
	 */
	public void setCryptographicData(CryptographicData cryptographicData) {
	  if(cryptographicData==null){
	    this.cryptographicData=null;
	    this.nullCryptoData=new ASN1NULL();
	  }else{
	      this.nullCryptoData=null;
	    this.cryptographicData = cryptographicData;
	  }
	}

	public UUIDVerificationParameters getIdVerificationParams() {
		return idVerificationParams;
	}

	/**
	 * This follows the same exclusive-pair rule, with nullIdVerificationParams standing in when
	 * the argument is null.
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

	/**
	 * These four fields carry no ASN1Optional mark, unlike the six fields below them.
	 */
	public UUID sd;
	public UUID targetSD;
	public SDLifecycleState initialState;
	/**
	 * The list is kept by reference, both here and in the setter and the constructor.
	 */
	public List<Privilege> privileges;

	/**
	 * Each optional value is followed by an ASN1NULL partner that represents it when it is absent,
	 * so the six optional fields form three pairs.
	 */
	@ASN1Optional
	public Authority authority;
	 
	@ASN1Optional
	public ASN1NULL nullAuthority;
	@ASN1Optional
	public CryptographicData cryptographicData;
	 
	 @ASN1Optional
	public ASN1NULL nullCryptoData;

	@ASN1Optional
	public UUIDVerificationParameters idVerificationParams;
	@ASN1Optional
  public ASN1NULL nullIdVerificationParams;
	
	/**
	 * Starts with all three optional values absent, represented only by their ASN1NULL markers. A
	 * later call to a setter with a non-null value swaps a marker for that value.
	 */
	public InstallSD(UUID sD, UUID targetSD, SDLifecycleState initialState,
			List<Privilege> privileges) {
		super();
		// The parameter is spelled sD, so this plain assignment reaches the field sd without
		// needing this.
		sd = sD;
		this.targetSD = targetSD;
		this.initialState = initialState;
		this.privileges = privileges;
		this.nullAuthority=new ASN1NULL();
		this.nullCryptoData=new ASN1NULL();
		this.nullIdVerificationParams=new ASN1NULL();
	}
	
	/**
	 * Every field stays null, markers included, so neither side of any optional pair is set until
	 * a setter runs.
	 */
	public InstallSD(){
	  
	}
}
