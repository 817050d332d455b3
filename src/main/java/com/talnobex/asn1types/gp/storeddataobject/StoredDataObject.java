/*
 * Holds the fields of a Stored Data Object as an ASN.1 sequence under application-class tag 7: an
 * object ID, a numeric object type, a rights bit mask, and optional metadata, attribute list and
 * raw data stream. Rights come either from OR-ing DataFlags values in one constructor or from a
 * ready int in the other, and the type is stored as the Long value of an ObjectTypes constant.
 */
package com.talnobex.asn1types.gp.storeddataobject;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.DataFlags;
import com.talnobex.asn1types.gp.constants.ObjectTypes;

import java.util.List;

@ASN1Tag(value = 7, _class = ASN1Class.APPLICATION)
@ASN1Sequence
public class StoredDataObject extends ASN1Encodable {
	/**
	 * The unique ID of the Stored Data Object
	 */
	public ObjectId objID;
	
	/**
	 * Filled from ObjectTypes.getValue() by the constructors; there is a getter but no setter.
	 */
	public Long objType;
	/**
	 * Flags that contain the DataFlag objects
	 */
	public Integer accessAndShareRights = 0;
	/**
	 * Metadata about the actual data stream
	 */
	@ASN1Optional
	public MetadataSequence metadata;
	/**
	 * TA-specific meta data associated with a Stored Data Object
	 */
	@ASN1Optional
	public List<Attribute> attributes;
	/**
	 * The actual data stream
	 */
	@ASN1Optional
	public byte[] datastream;

	public StoredDataObject() {

	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public byte[] getDatastream() {
		return datastream;
	}

	public MetadataSequence getMetadata() {
		return metadata;
	}

	public ObjectId getObjID() {
		return objID;
	}

	public Long getObjType() {
		return objType;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setDatastream(byte[] datastream) {
		this.datastream = datastream;
	}

	public void setMetadata(MetadataSequence metadata) {
		this.metadata = metadata;
	}

	/**
	 * New Stored Data Object
	 */
	public StoredDataObject(ObjectId objID, ObjectTypes objType, DataFlags... flags) {
		this.objID = objID;
		this.objType = objType.getValue();
		// Each flag value is OR-ed into a mask that starts at 0, so repeated flags change nothing
		// and an empty flag list leaves the rights at 0.
		for (DataFlags f : flags) {
			this.accessAndShareRights |= f.getValue();
		}
	}
	
	public StoredDataObject(ObjectId objID, ObjectTypes objType, int accessAndShareRights) {
		this.objID = objID;
		this.objType = objType.getValue();
		this.accessAndShareRights = accessAndShareRights;
	}
}
