package unnamed;

import java.io.IOException;

import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.BERDecodingException;

/**
 * Reads the content octets of the current primitive value, whatever its tag.
 */
public final class OctetStringDecoder
{
	public static byte[] readOctets(BERDecoder decoder) throws IOException
	{
		if (decoder.isConstructed())
			throw new BERDecodingException(decoder,
					"Constructed octet strings are not supported");
		final byte[] b = new byte[decoder.getLength()];
		decoder.openContent();
		decoder.readFully(b);
		decoder.closeContent();
		return b;
	}
}
