package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import com.velvefen.pcd.util.asn1.ASN1TagValue;
import com.velvefen.pcd.util.asn1.DEREncoder;

/**
 * DER value encoder for Integer, Long, Short, Byte and BigInteger: the minimal two's-complement
 * bytes, as an INTEGER unless tagged.
 */
public class IntegerDERValueEncoder extends DEREncoder.ValueEncoder
{
	public static final DEREncoder.ValueEncoder INSTANCE = new IntegerDERValueEncoder();

	public static byte[] toBytes(Object o)
	{
		if (o instanceof BigInteger)
			return ((BigInteger) o).toByteArray();
		return BigInteger.valueOf(((Number) o).longValue()).toByteArray();
	}

	@Override
	public void writeContent(DEREncoder output, Object o) throws IOException
	{
		output.writeBytes(toBytes(o));
	}

	@Override
	public int getEncodedLength(Object o)
	{
		return toBytes(o).length;
	}

	@Override
	public ASN1TagValue getDefaultTag(Object o)
	{
		return ASN1TagValue.INTEGER;
	}
}
