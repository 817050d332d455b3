package com.velvefen.pcd.util.asn1;

import java.lang.reflect.AnnotatedElement;

/**
 * A tag value: class, number and whether it is explicit.
 * 
 * @see ASN1Tag
 */
public final class ASN1TagValue implements Comparable<ASN1TagValue>
{

	/**
	 * Universal tags built here are always implicit.
	 */
	public static final ASN1TagValue universal(int tag)
	{
		return new ASN1TagValue(ASN1Class.UNIVERSAL, tag, false);
	}
	
	public static final ASN1TagValue INTEGER = universal(2);
	public static final ASN1TagValue BIT_STRING = universal(3);
	public static final ASN1TagValue OCTET_STRING = universal(4);
	public static final ASN1TagValue NULL_TAG = universal(5);
	public static final ASN1TagValue OBJECT_IDENTIFIER = universal(6);
	public static final ASN1TagValue SEQUENCE = universal(16);
	public static final ASN1TagValue SET = universal(17);
	public static final ASN1TagValue BOOLEAN = universal(1);
	
	
	public ASN1Class tagClass;
	
	/** The tag number. */
	public int tagNumber;
	
	public boolean explicit;
	
	/**
	 * cls must not be null. Negative numbers are rejected. UNIVERSAL allows 0..30, and other
	 * classes accept any non-negative number.
	 */
	public ASN1TagValue(ASN1Class cls, int num, boolean explicit)
	{
		this.tagClass = cls;
		if (num < 0)
			throw new IllegalArgumentException(
					"ASN1Tag can't accept a negative tag number: " + num);
		if (cls.equals(ASN1Class.UNIVERSAL)
				&& num >= 31)
			throw new IllegalArgumentException(
					"UNIVERSAL tag number can't be >= 31: " + num);
		this.tagNumber = num;
		this.explicit = explicit;
	}
	
	/**
	 * Scan for meta-data annotions in order
	 * to find the tag on an element (field or class) or null.
	 * 
	 * @param element the element whose tag to fetch.
	 * @return the ASN1Tag meta-data on element,
	 *         and null if there is no ASN1Tag.
	 * @see ASN1Tag
	 */
	public static ASN1TagValue fromAnnotations(AnnotatedElement element)
	{
		if (element == null)
			return null;
		final ASN1Tag asn1Tag = element.getAnnotation(ASN1Tag.class);
		if (asn1Tag == null)
			return null;
		// @ASN1Explicit on the same element makes the tag explicit; otherwise it is implicit.
		return new ASN1TagValue(asn1Tag._class(), asn1Tag.value(),
				element.isAnnotationPresent(ASN1Explicit.class));
	}
	
	/**
	 * The explicit flag is ignored, so [1] EXPLICIT equals [1] IMPLICIT. hashCode agrees with
	 * this.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (! (obj instanceof ASN1TagValue))
			return false;
		ASN1TagValue t = (ASN1TagValue) obj;
		return this.tagClass.equals(t.tagClass)
				&& (this.tagNumber == t.tagNumber);
	}
	
	public ASN1Class getASN1Class()
	{
		return tagClass;
	}
	
	public int getNumber()
	{
		return tagNumber;
	}

	@Override
	public int hashCode()
	{
		return this.tagClass.hashCode() + this.tagNumber;
	}
	
	@Override
	public String toString()
	{
		// A context tag prints as "[3]"; other classes put the class name before the number.
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		if (this.tagClass != ASN1Class.CONTEXT)
			sb.append(this.tagClass).append(' ');
		sb.append(this.tagNumber).append(']');
		return sb.toString();
	}
	
	public String toStringWithExplicit()
	{
		return toString() + (explicit ? " EXPLICIT" : " IMPLICIT");
	}
	
	@Override
	public int compareTo(ASN1TagValue other)
	{
		int result = tagClass.compareTo(other.tagClass);
		if (result != 0)
			return result;
		// Numbers are checked non-negative in the constructor, so this difference cannot overflow.
		return tagNumber - other.tagNumber;
	}
}
