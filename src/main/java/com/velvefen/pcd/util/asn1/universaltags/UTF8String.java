/*
 * Wraps text as UTF-8 bytes under UNIVERSAL tag 12; the String constructor encodes and toString
 * decodes with that same charset. The main method prints the hex encoding of a sample value.
 */
package com.velvefen.pcd.util.asn1.universaltags;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

import java.nio.charset.Charset;

@ASN1Type
@ASN1Tag(_class = ASN1Class.UNIVERSAL, value = 12)
public class UTF8String extends ASN1Encodable {

    /**
     * Null after the no-argument constructor until assigned, and toString then throws
     * NullPointerException.
     */
    public byte[] bytes;

    public UTF8String() {
    }

    public UTF8String(String value) {
        bytes = value.getBytes(Charset.forName("UTF-8"));
    }

    public static void main(String[] args) {
        ASN1Encodable encodable = new UTF8String("ciao");

        System.out.println(encodable.toHexString());
    }

    @Override
    public String toString() {
        return new String(bytes, Charset.forName("UTF-8"));
    }

}
