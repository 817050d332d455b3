/*
 * Encodes a List or an Object[] as a SEQUENCE, in list order, passing each item with a null tag.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.List;

/**
 * DER encoder for SEQUENCE with ordered objects, typically List or Array
 * of the type Object.
 * 
 */
@SuppressWarnings("javadoc")
public class ASN1SequenceListDERValueEncoder extends DEREncoder.ValueEncoder
{
	public static final DEREncoder.ValueEncoder INSTANCE = new ASN1SequenceListDERValueEncoder();
	
	@Override
	public ASN1TagValue getDefaultTag(Object obj)
	{
		return ASN1TagValue.SEQUENCE;
	}
	
	@Override
	public int getEncodedLength(Object obj)
	{
		try {
			// Anything that is not a List is cast to Object[], so any other type fails with
			// ClassCastException.
			if (obj instanceof List)
				return encodeList(null, (List<?>) obj);
			return encodeArray(null, (Object[]) obj);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With dst null, only the item lengths are summed; otherwise each item is written and 0 is
	 * returned. encodeArray does the same for arrays.
	 */
	public final int encodeList(DEREncoder dst, List<?> list) throws IOException
	{
		int len = 0;
		for(Object item: list)
		{
			if (dst != null)
				dst.writeObject(null, item);
			else
				len += DEREncoder.getObjectLength(null, item);
		}
		return len;
	}
	
	public final int encodeArray(DEREncoder dst, Object[] items) throws IOException
	{
		int len = 0;
		for(Object item: items)
		{
			if (dst != null)
				dst.writeObject(null, item);
			else
				len += DEREncoder.getObjectLength(null, item);
		}
		return len;
	}
	
	@Override
	public void writeContent(DEREncoder dst, Object obj) throws IOException
	{
		if (obj instanceof List)
		{
			encodeList(dst, (List<?>) obj);
		} else
			encodeArray(dst, (Object[]) obj);
	}
	
	@Override
	public boolean isConstructed(Object obj)
	{
		return true;
	}
}
