package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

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
	 * With dst null, the length is summed; otherwise items are written in the ascending order of
	 * their encodings, as DER asks of a SET OF, and 0 is returned.
	 */
	public final int encodeList(DEREncoder dst, List<?> list) throws IOException
	{
		int len = 0;
		for(Object item: dst != null ? sorted(list) : list)
		{
			if (dst != null)
				dst.writeObject(null, item);
			else
				len += DEREncoder.getObjectLength(null, item);
		}
		return len;
	}
	
	/**
	 * The items ordered by their encodings compared as unsigned octets, a shorter one first when
	 * it is the other's prefix.
	 */
	private static List<Object> sorted(List<?> list)
	{
		final Map<Object, byte[]> encodings = new IdentityHashMap<Object, byte[]>();
		for (Object item: list)
			encodings.put(item, DEREncoder.getDEREncoded(item));
		List<Object> items = new ArrayList<Object>(list);
		Collections.sort(items, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b)
			{
				byte[] x = encodings.get(a), y = encodings.get(b);
				for (int i = 0; i < x.length && i < y.length; i++)
					if (x[i] != y[i])
						return (x[i] & 0xFF) - (y[i] & 0xFF);
				return x.length - y.length;
			}
		});
		return items;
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
