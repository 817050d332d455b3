/*
 * Encodes an object that wraps one field by passing every query on to that field's value. Each
 * override looks up the class's single field, reads its value, rejects a null value, takes the tag
 * from the field's annotations and hands the tag and value to the static helpers. Those helpers
 * resolve the tag (the annotated tag, or the value encoder's default), decide whether the encoding
 * is constructed, and call into DEREncoder for length and output.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * DER encoder for @ASN1Type-annotated classes
 */
public class ASN1TypeDERValueEncoder extends DEREncoder.ValueEncoder
{

    /**
     * The class holds no state, so one shared instance serves every wrapped object.
     */
    public static final DEREncoder.ValueEncoder instance = new ASN1TypeDERValueEncoder();

    /**
     * Returns the given tag, or the default tag of the value when no tag is
     * given.
     */
    public static ASN1TagValue tagOrDefault(ASN1TagValue tag, Object value)
    {
	// A null value gives a null tag even when a tag is passed, so the null check must stay first.
	if (value == null)
	    return null;
	else if (tag != null)
	    return tag;
	else
	    return DEREncoder.getValueEncoder(value).getDefaultTag(value);
    }

    public static int encodedLength(ASN1TagValue tag, Object value)
    {
	// The result is whatever DEREncoder.getContentLength reports for this tag and value;
	// getEncodedLength returns it unchanged.
	return DEREncoder.getContentLength(tag, value);
    }

    /**
     * Check if value is encoded as constructed, either because of an explicit
     * tag or because of its own encoding
     */
    public static boolean hasExplicitTag(ASN1TagValue tag, Object value)
    {
	// An explicit tag always wraps the inner encoding, so it is constructed whatever the value is;
	// otherwise the value's own encoder decides.
	if (value == null)
	    return false;
	else if (tag != null && tag.explicit)
	    return true;
	else
	    return DEREncoder.getValueEncoder(value).isConstructed(value);
    }

    public static void writeValue(DEREncoder encoder, ASN1TagValue tag,
	    Object value) throws IOException
    {
	encoder.writeValue(tag, value);
    }

    @Override
    public int getEncodedLength(Object o)
    {
	// Every override repeats this lookup on each call; no field or tag is cached between calls.
	Field field = ASN1Object.getOnlyField(o.getClass());
	Object value = ASN1Object.getFieldValue(o, field);
	if (value == null)
	{
	    // A null field has no tag, length or content to report, so it is rejected here rather than
	    // encoded as absent.
	    throw new IllegalArgumentException(String.format("@ASN1Type "
		    + "single field can't be null (%s)", o.getClass()));
	}
	ASN1TagValue actualTag = ASN1TagValue.fromAnnotations(field);
	return encodedLength(actualTag, value);
    }

    @Override
    public ASN1TagValue getDefaultTag(Object o)
    {
	Field field = ASN1Object.getOnlyField(o.getClass());
	Object value = ASN1Object.getFieldValue(o, field);
	if (value == null)
	{
	    throw new IllegalArgumentException(String.format("@ASN1Type "
		    + "single field can't be null (%s)", o.getClass()));
	}
	ASN1TagValue actualTag = ASN1TagValue.fromAnnotations(field);
	// With no tag annotation on the field, the wrapper takes the value's default tag, so it
	// encodes exactly as the bare value would.
	return tagOrDefault(actualTag, value);
    }

    @Override
    public boolean isConstructed(Object o)
    {
	Field field = ASN1Object.getOnlyField(o.getClass());
	Object value = ASN1Object.getFieldValue(o, field);
	if (value == null)
	{
	    throw new IllegalArgumentException(String.format("@ASN1Type "
		    + "single field can't be null (%s)", o.getClass()));
	}
	ASN1TagValue actualTag = ASN1TagValue.fromAnnotations(field);
	return hasExplicitTag(actualTag, value);
    }

    @Override
    public void writeContent(DEREncoder encoder, Object o) throws IOException
    {
	Field field = ASN1Object.getOnlyField(o.getClass());
	Object value = ASN1Object.getFieldValue(o, field);
	if (value == null)
	{
	    throw new IllegalArgumentException(String.format("@ASN1Type "
		    + "single field can't be null (%s)", o.getClass()));
	}

	// The field's annotated tag is passed along so that it replaces or wraps the value's own tag
	// when written.
	ASN1TagValue actualTag = ASN1TagValue.fromAnnotations(field);
	// write ASN.1-like DER encoding:
	ASN1TypeDERValueEncoder.writeValue(encoder, actualTag, value);
    }
}
