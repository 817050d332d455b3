/*
 * Describes a trusted application as an ASN.1 sequence tagged application class 0x14: its own
 * UUID, the UUID of its parent, its lifecycle state, a printable version string and a numeric
 * Version. Fields are public, and the plain accessors read and write them without checks, so any
 * of them may be null.
 */
package com.talnobex.asn1types.gp.trustedapplication;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;

@ASN1Sequence
@ASN1Tag(value=0x14, _class=ASN1Class.APPLICATION)
public class TrustedApplication extends ASN1Encodable {

    /**
     * The Position indexes 0 to 4 give each field its place in the sequence, so reordering or
     * renumbering them changes the layout.
     */
    @Position(i=0)
    public UUID id;
    
    @Position(i=1)
    public UUID parentSD;
    
    @Position(i=2)
    public TALifecycleState taState;
    
    @Position(i=3)
    public PrintableString version;
    
    @Position(i=4)
    public Version encodedVersion;

    public TrustedApplication() {
    }

    public Version getEncodedVersion() {
        return encodedVersion;
    }

    public UUID getId() {
        return id;
    }

    public UUID getParentSD() {
        return parentSD;
    }

    public TALifecycleState getTaState() {
        return taState;
    }

    public PrintableString getVersion() {
        return version;
    }

    public void setEncodedVersion(Version encodedVersion) {
        this.encodedVersion = encodedVersion;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setParentSD(UUID parentSD) {
        this.parentSD = parentSD;
    }

    public void setTaState(TALifecycleState taState) {
        this.taState = taState;
    }

	public void setVersion(PrintableString version) {
		this.version = version;
	}
    
    /**
     * Sets all five fields in one call, storing each reference as given.
     */
    public TrustedApplication(UUID id, UUID parentSD, TALifecycleState taState,
    		PrintableString version, Version encodedVersion) {
		this.id = id;
		this.parentSD = parentSD;
		this.taState = taState;
		this.version = version;
		this.encodedVersion = encodedVersion;
	}
}
