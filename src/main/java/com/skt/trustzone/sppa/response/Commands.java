package com.skt.trustzone.sppa.response;

import android.util.Base64;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.skt.trustzone.sppa.response.constant.ResponseType;
import com.skt.trustzone.sppa.util.UUIDUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SPPA parse a commands message in response, which is the xml format
 * 
 * <ul>
 * The following commands should be provided in the response.
 * <li> Trustlet : for target trustlet SO : Secure Object
 * <li> PersoData : First response of SM-TA, response data is command and
 * personlize data
 * <li> CMPCommand : Response of CMP, parse to response formatted text and
 * response to SM-TA
 * </ul>
 * 
 */
public class Commands extends AbstractParser {

    /**
     * Commands definition string
     */
    public static final String COMMANDS = "Commands";

    public ResponseType responseType;

    public Trustlet trustlet;

    public PersoData persoData;

    public CMPCommand cmpCommand;

    /**
     * create commands instance
     */
    public Commands() {
        trustlet = null;
        persoData = null;
        // Each part starts as a fresh, unparsed parser, so HasTrustlet and HasPersoData stay false
        // until a matching element is seen. The type starts UNKNOWN, and Response.Receive rejects
        // that unless the header reports failure.
        SetType(ResponseType.UNKNOWN);
        trustlet = new Trustlet();
        persoData = new PersoData();
        cmpCommand = new CMPCommand();
    }

    /**
     * 
     * @return return the CMPCommand
     */
    public CMPCommand CMPCommand() {
        return cmpCommand;
    }

    /**
     * Check personalize data was parsed from SM
     * 
     * @return return true if personalize data up-to-date.
     */
    public boolean HasPersoData() {
        return persoData.IsParsed();
    }

    /**
     * Check the trustlet was parsed from SM
     * 
     * @return return true if trustlet up-to-date.
     */
    public boolean HasTrustlet() {
        return trustlet.IsParsed();
    }

    /**
     * 
     * @return return personalize data
     */
    public PersoData PersoData() {
        return persoData;
    }

    /**
     * Set the response type for SM-TA
     * 
     * @param responseTypeValue
     */
    public void SetType(ResponseType responseTypeValue) {
        this.responseType = responseTypeValue;
    }

    /**
     * 
     * @return return the Trustlet referenced by Trustlet UUID
     */
    public Trustlet Trustlet() {
        return trustlet;
    }

    /**
     * 
     * @return return SM-TA response type
     */
    public ResponseType Type() {
        return responseType;
    }

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {

        try {
            Require(XmlPullParser.START_TAG, "", COMMANDS);
            // Reads the children of Commands until an END_TAG ends the loop. Text and other events
            // are stepped over, and unrecognised child elements go to Skip.
            while (Next() != XmlPullParser.END_TAG) {
                if (GetEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = GetName();
                if (name.equals(Trustlet.TRUSTLET)) {
                    // A child parser returning false ends this parse with false at once, and later
                    // siblings are left unread.
                    if (!trustlet.Parse(Parser())) {
                        return false;
                    }
                } else if (name.equals(PersoData.PERSO_DATA)) {
                    if (!persoData.Parse(Parser())) {
                        return false;
                    }
                } else if (name.equals("CmpCommand")) {
                    if (!cmpCommand.Parse(Parser())) {
                        return false;
                    }
                } else {
                    Skip();
                }
            }

        } catch (IOException io) {
            throw new ServiceProviderProvisioningAgentException(
                    -268369151,
                    "Commands : ParseResponseData failed, " + io.getMessage());
        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268369150,
                    "Commands : ParseResponseData failed, " + xe.getMessage());
        }

        // The condition holds whenever at least two of the three parts were parsed. Such a mix is
        // only logged, never rejected.
        if ((cmpCommand.IsParsed() && (trustlet.IsParsed() || persoData
                .IsParsed()))
                || (trustlet.IsParsed() && (cmpCommand.IsParsed() || persoData
                        .IsParsed()))
                || (persoData.IsParsed() && (cmpCommand.IsParsed() || trustlet
                        .IsParsed()))) {
            if (TrustZoneConstants.Debug()) {
                SPPALog.i(COMMANDS,
                        "parseResponseData : multiple Commands is detected");
            }
        }

        // These three checks run in this order and each overwrites the type, so with several parts
        // the last one wins: CMP_COMMAND over TA over DATA_CONT. For example, Trustlet plus
        // PersoData yields TA.
        if (persoData.IsParsed()) {
            SetType(ResponseType.DATA_CONT);
            if (TrustZoneConstants.Debug()) {
                SPPALog.d(COMMANDS, "SM TA response (SPPA <- SM) UUID: "
                        + persoData.UUID().toString() + ".");
            }
            if (TrustZoneConstants.Debug()) {

                SPPALog.d(
                        COMMANDS,
                        "SM TA response (SPPA <- SM) Perso binary: "
                                + UUIDUtils.BytesToString(
                                        persoData.PersonalizeData(),
                                        UUIDUtils.StringType.DEBUG) + ".");
            }
        }

        if (trustlet.IsParsed()) {
            SetType(ResponseType.TA);
            if (TrustZoneConstants.Debug()) {
                SPPALog.d(COMMANDS, "SM TA response (SPPA <- SM) UUID: "
                        + trustlet.UUID().toString() + ".");
            }
            if (TrustZoneConstants.Debug()) {
                SPPALog.d(COMMANDS, "SM TA response (SPPA <- SM) TA binary: "
                        + UUIDUtils.BytesToString(trustlet.TA(),
                                UUIDUtils.StringType.DEBUG) + ".");
            }
        }

        if (cmpCommand.IsParsed()) {
            SetType(ResponseType.CMP_COMMAND);
            if (TrustZoneConstants.Debug()) {
                // Only for the debug line is the command text Base64 decoded; the stored command
                // stays as text.
                SPPALog.d(COMMANDS, "SM CMP response (SPPA <- SM) CmpCommand: "
                        + UUIDUtils.BytesToString(
                                Base64.decode(cmpCommand.toString(),
                                        Base64.DEFAULT), UUIDUtils.StringType.DEBUG)
                        + ".");
            }
        }

        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns only the CMP command's text, whatever type was set.
        return cmpCommand.toString();
    }
}
