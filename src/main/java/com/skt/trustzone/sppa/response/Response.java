package com.skt.trustzone.sppa.response;

import android.util.Log;
import android.util.Xml;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.skt.trustzone.sppa.response.constant.ResponseType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SPPA parse a response of SM, which is the xml format.
 * 
 * <ul>
 * The following store into the RESPONSE struct according the result of the
 * parsing.
 * <li> Attribute : The attributes for provisioning.
 * <li> ResponseHeader : jobid for the current activity, command code and error
 * code.
 * <li> Commands : type of response data is based on specified command for a
 * response.
 * </ul>
 * 
 */
public class Response extends AbstractParser {
    /**
     * Response element name
     */
    public static final String RESPONSE = "Response";

    public Attribute m_Attribute;
    public ResponseHeader m_ResponseHeader;
    public Commands commands;

    /**
     * Create a instance of Response
     */
    public Response() {
        m_Attribute = null;
        m_ResponseHeader = null;
        commands = null;

        m_Attribute = new Attribute();
        m_ResponseHeader = new ResponseHeader();
        commands = new Commands();
    }

    /**
     * 
     * @return return a attribute from SM
     */
    public Attribute Attribute() {
        return m_Attribute;
    }

    /**
     * 
     * @return return commands for target trustlet
     */
    public Commands Commands() {
        return commands;
    }

    /**
     * parse a response for Status
     * 
     * @param reader
     *            byte array reader for response
     * @return return true if parsed success
     * @throws ServiceProviderProvisioningAgentException
     */
    public boolean Receive(InputStream reader)
            throws ServiceProviderProvisioningAgentException {

        // At DEBUG level or below, the whole stream is read up front to be logged and is then
        // replaced by an in-memory copy of its bytes for the parser.
        if (TrustZoneConstants.ROOT_PA_LOG_LEVEL <= Log.DEBUG) {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int ret = 0;
            try {
                while ((ret = reader.read()) != -1) {
                    sb.write(ret);
                }
                // The original stream is closed here; the finally block below closes the
                // replacement.
                reader.close();
            } catch (IOException e) {
                throw new ServiceProviderProvisioningAgentException(
                        -268368639,
                        "Response : Receive Failed. (DEBUG)");
            }

            if (TrustZoneConstants.Debug()) {
                SPPALog.d(RESPONSE, "SM CMP response (SPPA <- SM): "
                        + sb.toString());
            }

            reader = new ByteArrayInputStream(sb.toByteArray());

        }

        SetParser(Xml.newPullParser());
        boolean success = true;
        try {
            // With namespace processing off, "xmlns" is reported as an ordinary attribute, which
            // Attribute reads by name.
            SetFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the input.
            SetInput(reader, null);
            // A false result from any child parser makes Receive return false; the stream is still
            // closed in finally.
            boolean ret = Parse(Parser());
            if (!ret) {
                success = false;
            }
        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368638,
                    "Response : Receive Failed" + xe.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException io) {
                // nothing
            }
        }

        if (!success)
            return false;
        // UNKNOWN means no Trustlet, PersoData or CmpCommand was parsed. That is accepted only
        // when the header's CommandCode matches the FAILURE code.
        if (Commands().Type() == ResponseType.UNKNOWN
                && !m_ResponseHeader.IsFailed()) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368640,
                    "Response : Receive Failed, Command Unknown or Header failed");
        }

        return true;
    }

    /**
     * 
     * @return return response header to SPPA
     */
    public ResponseHeader ResponseHeader() {
        return m_ResponseHeader;
    }

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {
        try {
            // NextTag moves past leading whitespace to the first tag, which must be Response; the
            // null namespace matches any namespace.
            NextTag();
            Require(XmlPullParser.START_TAG, null, RESPONSE);

            // Attributes are checked first, while the parser is still on the Response start tag.
            if (!m_Attribute.Parse(Parser())) {
                return false;
            }

            while (Next() != XmlPullParser.END_TAG) {
                if (GetEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = GetName();
                if (name.equals(ResponseHeader.RESPONSE_HEADER)) {
                    // Unlike Commands, which returns false when a child fails, a failed header or
                    // commands parse throws here, both with one shared code.
                    if (!m_ResponseHeader.Parse(Parser())) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368640,
                                "Response : Error "
                                        + ResponseHeader.RESPONSE_HEADER
                                        + ", " + m_ResponseHeader.ErrorMessage());
                    }
                } else if (name.equals(Commands.COMMANDS)) {
                    if (!commands.Parse(Parser())) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368640,
                                "Response : Parse Command Failed");
                    }
                } else {
                    Skip();
                }

            }

        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368638, "Response : " + xe
                            .getMessage());
        } catch (IOException io) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368639, "Response : " + io
                            .getMessage());
        }
        return true;
    }
}
