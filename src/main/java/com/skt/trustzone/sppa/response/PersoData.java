/*
 * Reads one PersoData element of a server response into a UUID string, an integer PID and the raw
 * bytes of the SecureObject text, using the pull-parser helpers inherited from AbstractParser.
 * Commands passes its parser in when it reaches a PersoData start tag, and parse then fills the
 * fields through the setters as matching children arrive. The constructor's null and zero values
 * act as "not seen" markers: parse checks them after each child and again once the element ends.
 * Callers then read the result through the getters or the public fields.
 */
package com.skt.trustzone.sppa.response;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SPPA parse a PersoData of SM response, which is the xml format, necessary
 * parameters for a personalizing are UUID, PID, SO(Secure Object)
 * 
 * <ul>
 * The following attributes should be provided in the Trustlet.
 * <li> UUID : UUID
 * <li> PID : PID
 * <li> SecureObject : PersonalizeData
 * </ul>
 * 
 */
public class PersoData extends AbstractParser {

    public static final String PERSO_DATA = "PersoData";

    public static final String PID = "PID";

    public static final String SECURE_OBJECT = "SecureObject";

    public String uuid;

    /**
     * Zero means absent or unparseable, and parse treats it as failure, so a real PID of 0 cannot
     * be told apart from an error.
     */
    public int pid;

    public byte[] personalizeData;

    /**
     * create a instance of PersoData
     */
    public PersoData() {
        // These defaults are the sentinels that the checks after the loop in parse rely on.
        uuid = null;
        pid = 0;
        personalizeData = null;
    }

    /**
     * 
     * @return return PID
     */
    public int PID() {
        return pid;
    }

    /**
     * 
     * @return return personalize data
     */
    public byte[] PersonalizeData() {
        return personalizeData;
    }

    /**
     * 
     * @param pidStr
     */
    public void SetPID(String pidStr) {
        // For example, "12" gives 12, while "abc" or null makes parseInt throw; the exception is
        // logged and pid is set back to 0, so parse then fails on it.
        try {
            pid = Integer.parseInt(pidStr);
        } catch (Exception e) {
            SPPALog.e(PERSO_DATA, "Error: setDataContPid failed, " + e);
            pid = 0;
        }
    }

    /**
     * 
     * @param bytes
     *            : personalize data
     */
    public void SetPersonalizeData(String bytes) {
        // The text is stored as its bytes in the platform default charset with no Base64 decoding,
        // unlike Trustlet.SetTA.
        personalizeData = bytes.getBytes();
    }

    /**
     * 
     * @param uuidText
     */
    public void SetUUID(String uuidText) {
        this.uuid = uuidText;
    }

    /**
     * 
     * @return return uuid
     */
    public String UUID() {
        return uuid;
    }

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {

        try {
            Require(XmlPullParser.START_TAG, "", PERSO_DATA);
            // Reads children until the end tag of this element, ignoring text and other non-start
            // events; any child name not matched below is passed to Skip.
            while (Next() != XmlPullParser.END_TAG) {
                if (GetEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = GetName();
                if (name.equals("UUID")) {
                    SetUUID(ParseValue("UUID"));
                    if (UUID() == null) {
                        // A missing value here makes parse return false, whereas the checks after
                        // the loop throw instead.
                        return false;
                    }
                } else if (name.equals(PID)) {
                    SetPID(ParseValue(PID));
                    if (PID() == 0) {
                        return false;
                    }
                } else if (name.equals(SECURE_OBJECT)) {
                    SetPersonalizeData(ParseValue(SECURE_OBJECT));
                    if (PersonalizeData() == null) {
                        return false;
                    }
                } else {
                    Skip();
                }
            }

        } catch (IOException io) {
            // I/O and XML errors are rethrown as the agent exception, each with its own code and
            // the underlying message.
            throw new ServiceProviderProvisioningAgentException(
                    -268368895,
                    "PersoData : ParseResponseDataCont failed, "
                            + io.getMessage());
        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368894,
                    "PersoData : ParseResponseDataCont failed, "
                            + xe.getMessage());
        }

        // These checks catch children that never appeared. For example, a PersoData holding only
        // UUID and SecureObject leaves pid at 0 and ends in the PID exception.
        if (UUID() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368893,
                    "PersoData : ParseResponseDataCont failed, Data container UUID is invalid.");
        }

        if (PID() == 0) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368892,
                    "PersoData : ParseResponseDataCont failed, Data container PID is invalid.");
        }

        if (PersonalizeData() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368896,
                    "PersoData : ParseResponseDataCont failed, "
                            + "Data container PersonalizeData is invalid.");
        }

        return true;
    }
}
