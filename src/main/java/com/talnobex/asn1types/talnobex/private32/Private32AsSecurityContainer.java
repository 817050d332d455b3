/*
 * Wraps one Private32SecurityContainer in a sequence marked with PRIVATE-class tag 32. Unlike the
 * container it holds, this class does not extend ASN1Encodable.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 32)
public class Private32AsSecurityContainer {

    /**
     * Null until setSecurityContainer assigns it.
     */
    public Private32SecurityContainer securityContainer;

    public Private32SecurityContainer getSecurityContainer() {
        return securityContainer;
    }

    public void setSecurityContainer(Private32SecurityContainer securityContainer) {
        this.securityContainer = securityContainer;
    }
}
