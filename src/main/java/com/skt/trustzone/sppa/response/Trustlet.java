/*
 * Reads one Trustlet element of a server response into UUID and version strings and a TA byte
 * array decoded from Base64 text. Commands hands over its parser when it reaches a Trustlet start
 * tag, and parse fills the fields through the setters as children arrive. Each child value is
 * checked as soon as it is read, and all three are checked again after the end tag, so a child
 * that never appears is also reported. Callers then read the results through TA, UUID and Version.
 */
package com.skt.trustzone.sppa.response;

import android.util.Base64;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SPPA parse a Trustlet of SM response, which is the xml format, necessary
 * parameters for a Trustlet are UUID, Version, TA(TrustApp)
 * 
 * <ul>
 * The following attributes should be provided in the Trustlet.
 * <li> UUID : UUID
 * <li> Version : Version
 * <li> Binary : TrustApp
 * </ul>
 */
public class Trustlet extends AbstractParser {

    public final static String TRUSTLET = "Trustlet";

    /**
     * Holds the child element name whose text carries the Base64-encoded TA.
     */
    public final static String BINARAY = "Binary";

    public String uuid;

    /**
     * Not set in the constructor, so it stays null (the Java default) until a Version child is
     * read.
     */
    public String version;

    public byte[] ta;

    /**
     * create a instance of trustlet
     */
    public Trustlet() {
        // The nulls are the "not seen" markers checked at the end of parse.
        uuid = null;
        ta = null;
    }

    /**
     * 
     * @param taText
     *            : Base64 encoded TrustApp
     */
    public void SetTA(String taText) {
        // In debug mode the length is logged before and after decoding; for example, 8 Base64
        // characters without padding decode to 6 bytes.
        if (TrustZoneConstants.Debug()) {
            SPPALog.i(TRUSTLET, "SetTA : " + taText.length());
        }
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception is not caught here, so it leaves parse unwrapped.
        ta = Base64.decode(taText, Base64.DEFAULT);
        if (TrustZoneConstants.Debug()) {
            SPPALog.i(TRUSTLET, "SetTA : " + ta.length);
        }
    }

    /**
     * 
     * @param uuid
     */
    public void SetUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 
     * @param version
     *            : trustlet version.
     */
    public void SetVersion(String version) {
        this.version = version;
    }

    /**
     * 
     * @return return trust app in trustlet
     */
    public byte[] TA() {
        return ta;
    }

    /**
     * 
     * @return return uuid in trustlet
     */
    public String UUID() {
        return uuid;
    }

    /**
     * 
     * @return return trustlet version.
     */
    public String Version() {
        return version;
    }

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {

        try {
            Require(XmlPullParser.START_TAG, "", TRUSTLET);

            // Walks the children until this element's end tag, skipping non-start events and
            // handing unknown child names to Skip.
            while (Next() != XmlPullParser.END_TAG) {
                if (GetEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = GetName();
                if (name.equals("UUID")) {
                    SetUUID(ParseValue("UUID"));
                    if (UUID() == null) {
                        // Unlike PersoData, a missing value throws right away rather than
                        // returning false.
                        throw new ServiceProviderProvisioningAgentException(
                                -268368128,
                                TRUSTLET + " : No UUID");
                    }
                } else if (name.equals("Version")) {
                    SetVersion(ParseValue("Version"));
                    if (Version() == null) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368128,
                                TRUSTLET + " : No Version");
                    }
                } else if (name.equals(BINARAY)) {
                    SetTA(ParseValue(BINARAY));
                    if (TA() == null) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368128,
                                TRUSTLET + " : No " + BINARAY);
                    }
                } else {
                    Skip();
                }
            }

        } catch (IOException io) {
            // I/O and XML failures are wrapped with their own codes, separate from the -268368128
            // code used for missing fields.
            throw new ServiceProviderProvisioningAgentException(
                    -268368127,
                    TRUSTLET + " : " + io.getMessage());
        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368126,
                    TRUSTLET + " : " + xe.getMessage());
        }

        // These checks catch children that were absent. For example, a Trustlet with UUID and
        // Binary but no Version fails here with "No Version".
        if (UUID() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368128, TRUSTLET
                            + " : No UUID");
        }

        if (Version() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368128, TRUSTLET
                            + " : No Version");
        }

        if (TA() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368128, TRUSTLET
                            + " : No " + BINARAY);
        }
        return true;
    }
}
