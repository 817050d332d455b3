package com.skt.trustzone.sppa.response;

import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.skt.trustzone.sppa.response.constant.ResponseCode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SPPA parse response header of SM response, which is the xml format. The
 * response header contains JobId, command code and error code for each response.
 * 
 * 
 * <ul>
 * The following attributes should be provided in the Response.
 * <li> JOB Id: JobId for the job of current activity
 * <li> CMD code: command code for target trustlet
 * <li> Error code: error code of the response
 * </ul>
 * 
 */
public class ResponseHeader extends AbstractParser {

    public static final String RESPONSE_HEADER = "ResponseHeader";

    public static final String JOBID = "JobId";

    public static final String COMMAND_CODE = "CommandCode";

    public static final String ERROR_CODE = "ErrorCode";

    public static final String ERROR_NOT_SAVED_JOB = "NOT_SAVED_JOB";

    public String jobId;

    public String commandCode;

    public String errorMessage;

    /**
     * @see AbstractParser#AbstractParser()
     */
    public ResponseHeader() {
        // CommandCode starts as the CLOSE code, so a header with no CommandCode child still counts
        // as IsLast().
        SetCommandCode(String.valueOf(ResponseCode.CLOSE));
    }

    /**
     * 
     * @return return command code for response header
     */
    public String CommandCode() {
        return commandCode;
    }

    /**
     * 
     * @return return error message
     */
    public String ErrorMessage() {

        return errorMessage;
    }

    /**
     * Check parsed response header is error or not
     * 
     * @return return true if failed
     */
    public boolean IsFailed() {
        // Codes are compared as the text String.valueOf gives for the constant, not as enum
        // values.
        return EqualString(CommandCode(), String.valueOf(ResponseCode.FAILURE));
    }

    /**
     * Check parsed response header is last response or not
     * 
     * @return return true if last close message
     */
    public boolean IsLast() {
        return EqualString(CommandCode(), String.valueOf(ResponseCode.CLOSE));
    }

    /**
     * 
     * @return return job id for the job of current activity
     */
    public String JobId() {
        return jobId;
    }

    /**
     * 
     * @param value
     */
    public void SetCommandCode(String value) {
        this.commandCode = value;
    }

    /**
     * 
     * @param value
     */
    public void SetErrorMessage(String value) {
        this.errorMessage = value;
    }

    /**
     * 
     * @param value
     */
    public void SetJobId(String value) {
        this.jobId = value;
    }

    /**
     * @see AbstractParser#Parse()
     * 
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {

        try {
            Require(XmlPullParser.START_TAG, "", RESPONSE_HEADER);
            while (Next() != XmlPullParser.END_TAG) {
                if (GetEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = GetName();
                if (name.equals(JOBID)) {
                    SetJobId(ParseValue(JOBID));
                    // JobId and CommandCode are checked as soon as they are read, both using the
                    // same error code.
                    if (JobId() == null) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368384,
                                "ResponseHeader : No JOB JobId");
                    }

                } else if (name.equals(COMMAND_CODE)) {
                    SetCommandCode(ParseValue(COMMAND_CODE));
                    if (CommandCode() == null) {
                        throw new ServiceProviderProvisioningAgentException(
                                -268368384,
                                "ResponseHeader : No CMD CommandCode");
                    }
                } else if (name.equals(ERROR_CODE)) {
                    // Any ErrorCode child makes the parse throw after the loop, with its value as
                    // the message.
                    SetErrorMessage(ParseValue(ERROR_CODE));
                } else {
                    Skip();
                }
            }

        } catch (IOException io) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368383,
                    "ResponseHeader : " + io.getMessage());
        } catch (XmlPullParserException xe) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368382,
                    "ResponseHeader : " + xe.getMessage());
        }

        // The error check runs before the JobId and CommandCode checks, so a header with an error
        // and no JobId reports the error text.
        if (ErrorMessage() != null) {

            throw new ServiceProviderProvisioningAgentException(
                    -268368384,
                    "ResponseHeader : " + ErrorMessage());
        }

        // JobId has no default, so a header with no JobId child always throws here.
        if (JobId() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368384,
                    "ResponseHeader : No JobId");
        }

        if (CommandCode() == null) {
            throw new ServiceProviderProvisioningAgentException(
                    -268368384,
                    "ResponseHeader : No CommandCode");
        }

        return true;

    }

}
