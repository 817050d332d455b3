/*
 * Models a store-data request as an ASN.1 SEQUENCE tagged APPLICATION 0. It holds a version, then
 * the StoreDataCmdsAuthorizationToken that authorizes the request, then the StoreData command
 * itself. The class has only getters, so after the no-arg constructor the public fields must be
 * assigned directly.
 */
package com.talnobex.asn1types.gp.cmdreqpayload.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.authorizationtoken.personalization.StoreDataCmdsAuthorizationToken;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class StoreDataCmdsCmdReqPayload extends ASN1Encodable {
	
	@Position(i=0)
	public Integer version;
	
	@Position(i=1)
	public StoreDataCmdsAuthorizationToken token;
  
	/**
	 * The explicit null is the same as Java's default. Note that the getter for this field is
	 * named getStoreData, not after the field.
	 */
	@Position(i=2)
	public StoreData storeDataCommand = null;

	public StoreData getStoreData() {
		return storeDataCommand;
	}

	public StoreDataCmdsAuthorizationToken getToken() {
		return token;
	}

	public Integer getVersion() {
		return version;
	}

	/**
	 * The arguments are stored in position order 0, 1 and 2 without checks.
	 */
	public StoreDataCmdsCmdReqPayload(Integer version, StoreDataCmdsAuthorizationToken token, StoreData storeDataCmd ) {
		super();
		this.version = version;
		this.token = token;
		this.storeDataCommand = storeDataCmd;
	}
	
	public StoreDataCmdsCmdReqPayload(){}
	
}
