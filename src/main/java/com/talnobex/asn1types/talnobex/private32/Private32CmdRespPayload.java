/*
 * Pairs a Long return code with Private32CryptographicData under APPLICATION-class tag 1, with no
 * Position indices or accessors.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class Private32CmdRespPayload {

    public Long returnCode;

    public Private32CryptographicData cryptoData;
}
