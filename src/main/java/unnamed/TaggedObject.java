package unnamed;

import com.velvefen.pcd.util.asn1.ASN1TagValue;

/**
 * A value with the tag it was found or is to be written under.
 */
public class TaggedObject
{
	public ASN1TagValue tag;
	public Object object;

	public TaggedObject(ASN1TagValue tag, Object object)
	{
		this.tag = tag;
		this.object = object;
	}
}
