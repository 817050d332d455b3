package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.List;

/**
 * DER encoder for ASN.1 "SET OF" type, where the objects
 * are a List of Object.
 * 
 */
@SuppressWarnings("javadoc")
public class ASN1SetListDERValueEncoder extends DEREncoder.ValueEncoder
{
	static
	{
		new ASN1SetListDERValueEncoder();
	}
	
	@Override
	public ASN1TagValue getDefaultTag(Object obj)
	{
		return ASN1TagValue.SET;
	}
	
	/**
	 * obj must be a List. IOException is wrapped unchecked.
	 */
	@Override
	public int getEncodedLength(Object obj)
	{
		try {
			return encodeList(null, (List<?>) obj);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With dst null, the length is summed; otherwise items are written in list order and 0 is
	 * returned.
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
	
	@Override
	public void writeContent(DEREncoder dst, Object obj) throws IOException
	{
		encodeList(dst, (List<?>) obj);
	}
	
	@Override
	public boolean isConstructed(Object obj)
	{
		return true;
	}
}
