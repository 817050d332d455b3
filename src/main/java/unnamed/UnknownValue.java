package unnamed;

import com.velvefen.pcd.util.asn1.ASN1TagValue;

/**
 * A non-universal value of no known type: its content is a List of the inner values when
 * constructed, else the raw content bytes.
 */
public class UnknownValue extends TaggedObject
{
	public UnknownValue(ASN1TagValue tag, Object object)
	{
		super(tag, object);
	}
}
