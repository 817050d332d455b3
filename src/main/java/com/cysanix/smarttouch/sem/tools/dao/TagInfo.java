/*
 * Plain holder for one BER-TLV element's parse result; each setter only assigns its public field,
 * so callers may use either form, and fields never set keep their defaults false, 0 and null.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/** One BER-TLV element as AbstractSEM.getTagInfo parses it. */
public class TagInfo extends AbstractDao {
	public boolean hasTag = false;
	public byte tag1Byte = 0;
	public byte[] tag2Byte = null;
	public boolean skipLen = false;
	public int len = 0;
	public byte[] body = null;

	public void setHasTag(boolean hasTag) {
		this.hasTag = hasTag;
	}

	public void setTag1Byte(byte tag1Byte) {
		this.tag1Byte = tag1Byte;
	}

	public void setTag2Byte(byte[] tag2Byte) {
		this.tag2Byte = tag2Byte;
	}

	public void setSkipLen(boolean skipLen) {
		this.skipLen = skipLen;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
