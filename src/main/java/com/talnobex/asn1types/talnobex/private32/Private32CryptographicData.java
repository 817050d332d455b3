package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;

/**
 * The cryptographic data of a private-32 response: the same APPLICATION 9 sequence as
 * CryptographicData.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 9)
public class Private32CryptographicData extends CryptographicData {
}
