/*
 * Decodes and encodes the ASN.1 NULL value. readBER rejects a constructed tag or a non-zero length
 * before it opens and closes the empty content, then returns the shared ASN1Object.NULL rather
 * than a new instance. The encoder reports a length of 0 and writes nothing.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

/**
 * The NULL type; has only one possible value.
 */
public final class ASN1NULL extends ASN1Encodable {
	
	public static ASN1NULL readBER(BERDecoder reader) throws IOException {
		if (reader.isConstructed()) {
			throw new BERDecodingException(reader, "NULL value with constructed tag");
		}
		if (reader.getLength() != 0) {
			throw new BERDecodingException(reader, "NULL value with non-zero length");
		}
		reader.openContent();
		reader.closeContent();
		return ASN1Object.NULL;
	}

	public ASN1NULL() {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ASN1NULL && obj != null;
	}

	@Override
	public int hashCode() {
		// Every ASN1NULL equals every other, so a single constant hash is enough.
		int valueSet = 42;
		return valueSet;
	}

	@Override
	public String toString() {
		return "NULL";
	}
	
	public static final DEREncoder.ValueEncoder nullCodec = new DEREncoder.ValueEncoder() {
		public ASN1TagValue getDefaultTag(Object value) {
			return ASN1TagValue.NULL_TAG;
		}

		public void writeContent(DEREncoder writer, Object value) {
			// NULL has no content octets
		}

		public int getEncodedLength(Object value) {
			return 0;
		}
		
	};
}
