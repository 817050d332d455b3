package com.talnobex.asn1types.gp.storeddataobject;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.constants.UsageFlags;

/**
 * Encoded under context tag 0; sizeInBits is kept as given and usageFlags holds the combined
 * UsageFlags bits.
 */
@ASN1Sequence
@ASN1Tag(value = 0, _class = ASN1Class.CONTEXT)
public class MetadataSequence extends ASN1Encodable {

	/**
	 *  the size of the TA-specific data section within a Stored Data Object in bits
	 */
	public Integer sizeInBits;
	/**
	 * Flags for the usage of the TA-specific data section within a Stored Data Object for constraining the Access Rights of a Stored Data Object
	 */
	public Integer usageFlags = 0;

	public MetadataSequence() {
	}

	/**
	 * Flags are OR-ed onto the initial 0, so no flags gives 0 and a repeated flag changes nothing.
	 */
	public MetadataSequence(Integer sizeInBits, UsageFlags... usageFlags) {
		this.sizeInBits = sizeInBits;
		for (UsageFlags f : usageFlags) {
			this.usageFlags |= f.getValue();
		}
	}

	public Integer getSizeInBits() {
		return sizeInBits;
	}

	public Integer getUsageFlags() {
		return usageFlags;
	}

	public void setSizeInBits(Integer sizeInBits) {
		this.sizeInBits = sizeInBits;
	}

	/**
	 * Replaces the whole bitmask, including any flags set by the constructor.
	 */
	public void setUsageFlags(Integer usageFlags) {
		this.usageFlags = usageFlags;
	}

}
