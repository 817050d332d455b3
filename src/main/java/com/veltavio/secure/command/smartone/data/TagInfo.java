package com.veltavio.secure.command.smartone.data;

import com.veltavio.secure.util.ByteUtils;

/**
 * One BER-TLV element of an FCI: tag (1 or 2 bytes), length, body.
 */
public class TagInfo {
	private byte[] tag = null;
	private boolean hasTag = false;
	private boolean skipLen = false;
	private int len = 0;
	private byte[] body = null;

	/**
	 * Parses the element at offset. A length byte of 0x80 or more is skipped and the next byte read
	 * as the length. The body is cut to the bytes that remain in data.
	 */
	public static TagInfo getTagInfo(byte[] data, int offset) {
		TagInfo info = new TagInfo();
		byte first = data[offset];
		info.hasTag = (first & 0x20) == 0x20;
		int tagLen = ((first & 0x1F) == 0x1F) ? 2 : 1;
		info.tag = new byte[tagLen];
		System.arraycopy(data, offset, info.tag, 0, tagLen);
		offset += tagLen;
		if ((data[offset] & 0x80) == 0x80) {
			info.skipLen = true;
			offset++;
		}
		info.len = data[offset] & 0xFF;
		int n = Math.max(0, Math.min(info.len, data.length - offset - 1));
		info.body = new byte[n];
		System.arraycopy(data, offset + 1, info.body, 0, n);
		return info;
	}

	public String getTagStr() {
		return ByteUtils.BytesToHexString(tag);
	}

	public byte[] getBody() {
		return body;
	}

	public boolean getHasTag() {
		return hasTag;
	}

	/** Number of tag bytes. */
	public int getTagGbn() {
		return tag.length;
	}

	public int getLen() {
		return len;
	}

	public boolean getSkipLen() {
		return skipLen;
	}
}
