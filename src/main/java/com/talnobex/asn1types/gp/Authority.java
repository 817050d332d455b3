/*
 * Models an APPLICATION 28 SEQUENCE holding a required UTF8String name and an optional UTF8String
 * urlInfo. The convenience constructors turn plain Java strings into UTF-8 bytes through
 * UTF8String, while the no-argument constructor leaves both fields null to be filled later.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

@ASN1Type
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 28)
public class Authority extends ASN1Encodable {

    public UTF8String name;

    @ASN1Optional
    public UTF8String urlInfo;

    public Authority() {
    }

    /**
     * Leaves urlInfo null, so the optional component is absent.
     */
    public Authority(String name) {
        this.name = new UTF8String(name);
    }

    public Authority(String name, String urlInfo) {
        this.name = new UTF8String(name);
        this.urlInfo = new UTF8String(urlInfo);
    }

    public UTF8String getName() {
        return this.name;
    }

    public UTF8String getUrlInfo() {
        return this.urlInfo;
    }
}
