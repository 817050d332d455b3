package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.UUID;

/**
 * APPLICATION 75 command, next to InstallSD (74): the security domain to remove.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 75)
public class UninstallSD extends ASN1Encodable {

	public UUID sd;
}
