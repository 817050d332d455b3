/*
 * Encodes a reflected object's fields under the universal SET tag, using the same field walk as
 * ASN1SequenceDERValueEncoder; only the default tag differs. Fields are written in fieldsOf order,
 * with no sorting by tag.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A DER value encoder for object whose fields are encoded
 * as a SET.
 * 
 */
@SuppressWarnings("javadoc")
public class ASN1SetDERValueEncoder extends DEREncoder.ValueEncoder
{
	public static final DEREncoder.ValueEncoder INSTANCE = new ASN1SetDERValueEncoder();
	
	@Override
	public ASN1TagValue getDefaultTag(Object obj)
	{
		return ASN1TagValue.SET;
	}
	
	public final int encodeFields(DEREncoder dst, Object obj) throws IOException
	{
		int len = 0;
		for(Field field: ASN1Object.fieldsOf(obj.getClass()))
		{
			Object fieldValue;
			try {
				fieldValue = field.get(obj);
			} catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
			final ASN1Tag asn1Tag = field.getAnnotation(ASN1Tag.class); // may be null.
			// A null ASN1Optional field is skipped, and a null mandatory field throws
			// IllegalArgumentException naming the field.
			final boolean isOptional = field.isAnnotationPresent(ASN1Optional.class);
			if (fieldValue == null)
				if (isOptional)
					continue; // Do not encode optional field when set to null.
				else
					throw new IllegalArgumentException(String.format("Non-optional field set to null: %s", field));
			
			ASN1TagValue tag = ASN1TagValue.fromAnnotations(field);
			
			// With dst set, the field is written and nothing is counted, so writeContent gets 0
			// back. With dst null, getEncodedLength receives the summed length.
			if (dst != null)
				dst.writeObject(tag, fieldValue);
			else
				len += DEREncoder.getObjectLength(tag, fieldValue);
		}
		return len;
	}
	
	@Override
	public void writeContent(DEREncoder dst, Object obj)
			throws IOException
	{
		encodeFields(dst, obj);
	}
	
	@Override
	public int getEncodedLength(Object obj) throws IOException
	{
		return encodeFields(null, obj);
	}
	
	@Override
	public boolean isConstructed(Object obj)
	{
		return true;
	}
}
