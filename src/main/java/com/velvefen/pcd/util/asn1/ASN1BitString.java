package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * A BIT STRING; that is a sequence of bits.
 * <p>
 * <strong>Note:</strong> instances of this class are not variable-length sequences of bits and don't provide
 * methods to index individual bits or to manipulate them. Instead, instances of this class should be seen as a single object
 * that can be put in a DER. 
 * </p>
 * <p>
 * An ASN1BitString instance only keeps (m + 7) / 8 bytes, where m is the length of the bit string.
 * </p> 
 */
public class ASN1BitString {
	
	public ASN1BitString (int bitLength, byte[] bytes){
		this.bitLength = bitLength;
		// Keeps exactly (bitLength + 7) / 8 bytes, truncating or zero-padding the input; for 12
		// bits it keeps 2 bytes.
		this.bytes = Arrays.copyOf(bytes,(bitLength + 7) / 8);
	}

	
	public int bitLength;
	
	public byte[] bytes;
	
	/**
	 * Returns the length of this bit string, in bits
	 * 
	 * @param string an ASN.1 bit string
	 * @return the length in bits
	 */
	public static int getBitLength (ASN1BitString string) {
		return string.bitLength;
	}
	
	/**
	 * Returns the underlying bytes of the specified bit string (not a copy).
	 * The length of the returned array is (bit length + 7) / 8.
	 * 
	 * @param string an ASN.1 bit string
	 * @return the underlying string of bytes
	 */
	public static byte[] getBytes (ASN1BitString string) {
		return string.bytes;
	}

	/**
	 * Returns the bits as a string of '0' and '1' characters, most significant bit of each byte first.
	 */
	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitLength; i++){
			// Bit i is in byte i / 8, counted from the most significant bit; for i = 9 the mask is
			// 1 << 6 in bytes[1].
			int bit = bytes[i / 8] & (1 << ((7 - i) & 7));
			sb.append((bit == 0) ? 0 : 1);
		}
		return sb.toString();
	}
	
	public static ASN1BitString readBitString(BERDecoder reader) throws IOException {
		if (reader.isConstructed()) {
			throw new BERDecodingException(reader, "Constructed BIT STRINGs are unsupported");
		}
		int length = reader.getLength();
		if (length == 0) {
			throw new BERDecodingException(reader, "Invalid length for a BIT STRING: 0");
		}
		// The content length includes the leading padding-count octet, so a length of zero is
		// rejected and the data is one byte shorter.
		byte[] bytes = new byte[length - 1];
		
		reader.openContent();
		
		int padding = reader.readByte();
		if (padding > 7) {
			throw new BERDecodingException(reader, "Invalid padding count: %s (should be <=7)");
		}
		
		reader.readFully(bytes);
		
		reader.closeContent();
		
		// The padding count is the number of unused low bits in the last byte; 3 data bytes with
		// padding 4 give 20 bits.
		return new ASN1BitString(bytes.length * 8 - padding, bytes);
	}
	
	public static final DEREncoder.ValueEncoder bitStringCodec = new DEREncoder.ValueEncoder() {
		public ASN1TagValue getDefaultTag(Object value) {
			return ASN1TagValue.BIT_STRING;
		}

		@Override
		public int getEncodedLength(Object value) {
			if (!(value instanceof ASN1BitString)) {
				throw new IllegalArgumentException(
						String.format("Unsupported object for BIT STRING (class %s)", value.getClass()));
			}
			// one octet for the padding count followed by the content bytes
			return getBytes((ASN1BitString)value).length + 1;
		}

		@Override
		public void writeContent(DEREncoder writer, Object value) throws IOException {
			if (!(value instanceof ASN1BitString)) {
				throw new IllegalArgumentException(
						String.format("Unsupported object for BIT STRING (class %s)", value.getClass()));
			}
			ASN1BitString bits = (ASN1BitString)value;
			// Unused bits in the last byte: 20 bits give -20 & 7 = 4, and a multiple of 8 gives 0.
			writer.writeByte(-getBitLength(bits) & 0x07);
			writer.writeBytes(getBytes(bits));
		}
	};
}
