package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for values that can be encoded as ASN.1.
 */
public abstract class ASN1Encodable {

	// the string appended once per indentation level
	@ASN1Transient
	public String ident = "   ";
	/**
	 * Base level that toString(Object) adds one to for nested ASN1Encodable values; transient, so
	 * it is never dumped itself.
	 */
	@ASN1Transient
	public int indent = 2;

	private StringBuilder addIndentation(int step, StringBuilder sb) {
		for (int i = 0; i < step; i++) {
			sb.append(ident);
		}
		return sb;
	}

	private String printHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives two lowercase hex digits and its sign is ignored; (byte)0xA5 prints
			// "a5".
			builder.append(String.format("%02x", bytes[i]));
		}
		return builder.toString();
	}

	@Override
	public int hashCode() {
		return toHexString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ASN1Encodable) {
			// Two values are equal when their DER encodings match, whatever their class; both
			// sides are encoded on every call.
			return toHexString().equalsIgnoreCase(((ASN1Encodable) obj).toHexString());
		} else {
			return false;
		}
	}

	/**
	 * This method returns the type of the ASN.1 value.
	 * 
	 * @return the class name.
	 */
	public String getASN1Name() {
		return getClass().getSimpleName();
	}

	/**
	 * Returns the tag of this value: taken from the {@code ASN1Tag} annotation if present, the universal SEQUENCE or
	 * SET tag for classes annotated as such, otherwise parsed from the DER encoding.
	 * 
	 * @return the tag, or null if the encoding could not be parsed
	 */
	public ASN1TagValue getTagValue() {
		// An explicit ASN1Tag takes precedence over the SEQUENCE and SET annotations.
		ASN1Tag classTag = (ASN1Tag) this.getClass().getAnnotation(ASN1Tag.class);
		boolean isSequence = this.getClass().getAnnotation(ASN1Sequence.class) != null;
		boolean isSet = this.getClass().getAnnotation(ASN1Set.class) != null;

		ASN1TagValue tag = null;

		// qd non spécifié dans les classes, la valeur est dans l'encodage.
		// si ce n'est pas un vecteur, pas un ensemble, il faut parser l'encodage
		if (classTag == null) {
			if (isSequence || isSet) {
				// If both annotations are present, SEQUENCE (0x10) wins over SET (0x11).
				if (isSequence) {
					tag = new ASN1TagValue(ASN1Class.UNIVERSAL, (int) 0x10, false);
				} else {
					tag = new ASN1TagValue(ASN1Class.UNIVERSAL, (int) 0x11, false);
				}
			} else {
				try {
					Logger.getLogger(ASN1Encodable.class.getName()).finer(
							"getting tag info for " + this.getClass().getName());
					// Encodes the whole value and reads back its first tag; any failure is logged
					// and the tag stays null.
					tag = new BERDecoder(new ByteArrayInputStream(toByteArray())).getTagOptional();
				} catch (Exception ex) {
					Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		} else {
			tag = new ASN1TagValue(classTag._class(), classTag.value(), true);
		}
		return tag;
	}

	/**
	 * This method gets the content octets in a byte array.
	 * 
	 * @return the underlying octets.
	 */
	public byte[] getValueOctets() {
		return DEREncoder.getValueOctets(this);
	}

	/**
	 * This method gets the content octets as a hex string.
	 * 
	 * @return the underlying octets.
	 */
	public String getValueOctetsAsHexString() {
		return printHexString(getValueOctets());
	}

	/**
	 * Encode the object to a byte array.
	 * 
	 * @return the DER encoding of the object
	 */
	public byte[] toByteArray() {
		return DEREncoder.getDEREncoded(this);
	}

	/**
	 * Returns the DER encoding of the object as a hex string.
	 * 
	 * @return the hex string of the encoding.
	 */
	public String toHexString() {
		return printHexString(toByteArray());
	}

	/**
	 * Returns a readable dump of this value: its tag as {@code [CLASS number (name)]}, then each non-transient field
	 * (optional ones only when set) on its own line, indented by {@code i} levels. SEQUENCE and SET values add one level.
	 */
	public String toString(int i) {
		StringBuilder output = new StringBuilder();
		boolean isSequence = this.getClass().getAnnotation(ASN1Sequence.class) != null;
		boolean isSet = this.getClass().getAnnotation(ASN1Set.class) != null;

		ASN1TagValue tag = this.getTagValue();
		if (tag != null) {
			output.append("[");
			output.append(tag.tagClass.toString());
			output.append(" ");
			output.append(tag.tagNumber);
			output.append(" ");
			output.append("(");
			output.append(this.getASN1Name());
			output.append(")]");
		}
		if (isSequence || isSet) {
			if (tag != null) {
				output.append(" ");
			}
			if (isSequence) {
				output.append("SEQUENCE\r\n");
			}
			if (isSet) {
				output.append("SET\r\n");
			}
			// Fields of a SEQUENCE or SET are printed one level deeper.
			i++;
		}
		// Only fields declared by this class are listed, not inherited ones, and reflection
		// returns them in no guaranteed order.
		for (Field field : this.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			try {
				if (field.getAnnotation(ASN1Transient.class) == null) {
					boolean isOptional = field.getAnnotation(ASN1Optional.class) != null;
					Object f = field.get(this);
					// A null optional field is left out; a null mandatory field prints as NULL.
					if (isOptional == false || f != null) {
						output.append("\r\n");
						output = addIndentation(i, output);
						// The argument's static type is Object, so this always calls
						// toString(Object), which chooses the format by runtime type.
						output.append(toString(field.get(this)));
					}
				}
			} catch (IllegalArgumentException ex) {
				// A field that cannot be read is logged and left out, and the dump continues.
				Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IllegalAccessException ex) {
				Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return output.toString();
	}

	public String toString(byte[] inputValue) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 4 (OCTET STRING)]:");
		output.append(printHexString(inputValue));
		return output.toString();
	}

	public String toString(Integer i) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 2 (INTEGER)]:");
		output.append(i);
		return output.toString();
	}

	public String toString(Long i) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 2 (INTEGER)]:");
		output.append(i);
		return output.toString();
	}

	public String toString(BigInteger bi) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 2 (INTEGER)]:");
		output.append(bi.toString());
		return output.toString();
	}

	public String toString(Float f) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 9 (REAL)]:");
		output.append(f);
		return output.toString();
	}

	public String toString(Double d) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 9 (REAL)]:");
		output.append(d);
		return output.toString();
	}

	public String toString(BigDecimal bd) {
		StringBuilder output = new StringBuilder();
		output.append("[UNIVERSAL 9 (REAL)]:");
		output.append(bd.toPlainString());
		return output.toString();
	}

	public String toString(List li, int indent) {
		return toString(li, "[UNIVERSAL 16 (SEQUENCE)]", indent);
	}

	private String toString(Collection<?> values, String tag, int indent) {
		StringBuilder result = addIndentation(indent, new StringBuilder(tag));
		for (Object object : values) {
			// Null elements are skipped.
			if (object != null) {
				addIndentation(indent, result);
				result.append(toString(object));
			}
		}
		return result.toString();
	}

	/**
	 * A value whose type has no branch here yields an empty string.
	 */
	public String toString(Object inputVal) {
		StringBuilder output = new StringBuilder();
		if (inputVal == null) {
			output.append("NULL");
		}

		if (inputVal instanceof byte[]) {
			output.append(toString((byte[]) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof Integer) {
			output.append(toString((Integer) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof Float) {
			output.append(toString((Float) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof Double) {
			output.append(toString((Double) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof BigInteger) {
			output.append(toString((BigInteger) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof BigDecimal) {
			output.append(toString((BigDecimal) inputVal));
			output.append("\r\n");
		}
		if (inputVal instanceof List) {
			output.append(toString((List) inputVal, this.indent));
			output.append("\r\n");
		}
		if (inputVal instanceof Set) {
			output.append(toString((Set<?>) inputVal, "[UNIVERSAL 17 (SET)]", this.indent));
			output.append("\r\n");
		}
		if (inputVal instanceof ASN1Encodable) {
			// Nested values start at this object's indent plus one rather than at the caller's
			// current level, and get no trailing line break.
			output.append(((ASN1Encodable) inputVal).toString(this.indent + 1));
		}

		return output.toString();
	}
}
