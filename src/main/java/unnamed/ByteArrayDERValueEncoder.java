package unnamed;

import java.io.IOException;

import com.velvefen.pcd.util.asn1.ASN1TagValue;
import com.velvefen.pcd.util.asn1.DEREncoder;

/**
 * DER value encoder for byte[]: the bytes are the content, as an OCTET STRING unless tagged.
 */
public class ByteArrayDERValueEncoder extends DEREncoder.ValueEncoder
{
	public static final DEREncoder.ValueEncoder INSTANCE = new ByteArrayDERValueEncoder();

	@Override
	public void writeContent(DEREncoder output, Object o) throws IOException
	{
		output.writeBytes((byte[]) o);
	}

	@Override
	public int getEncodedLength(Object o)
	{
		return ((byte[]) o).length;
	}

	@Override
	public ASN1TagValue getDefaultTag(Object o)
	{
		return ASN1TagValue.OCTET_STRING;
	}
}
