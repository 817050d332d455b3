/*
 * A single Boolean flag marked as an ASN.1 type with PRIVATE-class tag 34. main prints the hex
 * form of one true instance and one false instance.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(_class = ASN1Class.PRIVATE, value=34)
@ASN1Type
public class RetainInRAM extends ASN1Encodable {

    /**
     * The field is a boxed Boolean that is public, so it can be set to null directly.
     * isRetainInRAM then unboxes it and throws NullPointerException.
     */
    public Boolean retainInRAM;

    public RetainInRAM(boolean retainInRAM) {
        this.retainInRAM = retainInRAM;
    }

    public static void main(String[] args) {
        ASN1Encodable obj = new RetainInRAM(true);
        System.out.println(obj.toHexString());

        obj = new RetainInRAM(false);
        System.out.println(obj.toHexString());
    }

    public boolean isRetainInRAM() {
        return retainInRAM;
    }

    public void setRetainInRAM(boolean retainInRAM) {
        this.retainInRAM = retainInRAM;
    }
}
