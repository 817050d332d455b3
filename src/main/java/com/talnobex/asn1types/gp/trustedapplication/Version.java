/*
 * Carries a version packed into one integer, with major in the high 16 bits and minor in the low
 * 16, tagged private class 0x20. The two parts are derived lazily from encodedVersion and cached
 * in fields marked ASN1Transient.
 */
package com.talnobex.asn1types.gp.trustedapplication;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(_class=ASN1Class.PRIVATE, value=0x20)
@ASN1Type
public class Version extends ASN1Encodable {

	public Integer encodedVersion;
	
	@ASN1Transient
	public Integer majorVersion;
	@ASN1Transient
	public Integer minorVersion;
	
    public Integer getEncodedVersion() {
        return encodedVersion;
    }

    public Integer getMajorVersion() {
    	// Once cached, the value stays even if setEncodedVersion later changes encodedVersion.
    	if (majorVersion == null) {
    		if (encodedVersion == null) {
    			return null;
    		}
    		// Arithmetic shift, so 0x00020003 gives major 2, and a negative encoded value gives a
    		// negative major.
    		majorVersion = encodedVersion >> 16;
    	}
        return majorVersion;
    }

    public Integer getMinorVersion() {
    	if (minorVersion == null) {
    		if (encodedVersion == null) {
    			return null;
    		}
    		// Masks the low half, so 0x00020003 gives minor 3.
    		minorVersion = encodedVersion & 0x0000FFFF;
    	}
        return minorVersion;
    }

    public void setEncodedVersion(Integer encodedVersion) {
        this.encodedVersion = encodedVersion;
    }

    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }
}
