/*
 * Wraps a mutable boolean whose equality compares only that value, and supplies a DER value
 * encoder for BOOLEAN. The encoder writes a single content octet and reports length 1; its
 * writeContent accepts only java.lang.Boolean objects.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

/**
 * A BOOLEAN value.
 * <p>
 * The DER content of a boolean is a single octet: 0x00 for false, or 0xFF for true.
 * </p>
 */
public final class ASN1Boolean extends ASN1Encodable {

	public boolean value = false;

	public ASN1Boolean(boolean initialValue) {
		value = initialValue;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ASN1Boolean && value == ((ASN1Boolean)obj).isValue();
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals, since any two equal instances return 42,
		// though every instance then shares one hash bucket.
		final int valueSet = 42;
		return valueSet;
	}
	
	public static final DEREncoder.ValueEncoder booleanCodec = new DEREncoder.ValueEncoder() {
		public ASN1TagValue getDefaultTag(Object value) {
			return ASN1TagValue.BOOLEAN;
		}

		public void writeContent(DEREncoder writer, Object value) throws IOException {
			if (!(value instanceof Boolean)) {
				throw new IllegalArgumentException(
						String.format("Unsupported object for BOOLEAN (class %s)", value.getClass()));
			}
			writer.writeBytes(((Boolean)value).booleanValue() ? new byte[] { (byte)0xFF } : new byte[] { 0x00 });
		}

		// Always 1, without checking the value's type.
		public int getEncodedLength(Object value) {
			return 1;
		}
	};
}
