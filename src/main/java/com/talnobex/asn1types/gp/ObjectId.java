package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(value=ObjectId.TAG_VALUE, _class=ASN1Class.APPLICATION)
@ASN1Type
public class ObjectId extends ASN1Encodable {
	public byte[] value; 
	
	
	/**
	 * The 0x44 in toByteArray is 0x40 (APPLICATION, primitive) plus this tag, so change both
	 * together.
	 */
	public static final int TAG_VALUE = 4;

	
	// Maximum length of a Trusted Application object ID
	public static final int MAX_LENGTH = 64;
	
	public ObjectId(){
	}
	
	public static void main(String[] args) {
		ObjectId objectId = new ObjectId("".getBytes());
		objectId.toByteArray();
	}

	@Override
	public byte[] toByteArray() {
		// an empty object id is encoded as the bare tag 0x44 with a zero length
		if(value.length == 0){
			return new byte[] {0x44,0x00};
		}else{
			return super.toByteArray();
		}
	}
	
	public ObjectId(byte[] objIDAsBytes){
		this.value = objIDAsBytes;
	}

	
}
