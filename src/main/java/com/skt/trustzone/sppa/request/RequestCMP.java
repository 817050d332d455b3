/*
 * Builds the CMP-response provisioning request as XML. It writes the header, then a Status block
 * with the request code, plus the error source and detail when the code is ERROR, then a Results
 * block carrying the Base64 CMP payload. Callers set the job id, the payload or error fields and
 * the request code before calling Send, which returns the document bytes or null on failure.
 */
package com.skt.trustzone.sppa.request;

import android.util.Base64;

import com.veltavio.android.util.SPPALog;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.request.constant.RequestCode;
import com.skt.trustzone.sppa.request.constant.RequestType;
import com.skt.trustzone.sppa.util.UUIDUtils;

import java.io.IOException;
import java.io.StringWriter;

/**
 * CMP 응답 요청 생성자.<br>
 * 
 * 
 */
public class RequestCMP extends AbstractRequest {

    /**
     * Base64 text of the CMP response; while it is null, Results is written empty.
     */
    public String cmpValue = null;

    public RequestCMP() {
        super(RequestType.CMP_RESPONSE, RequestCode.ERROR);
    }

    public String CMP() {
        return cmpValue;
    }

    public String JobId() {
        return m_RequestHeader.JobId();
    }

    public byte[] Send() {
        StringWriter output = new StringWriter();
        try {
            if (Type() != RequestType.CMP_RESPONSE) {
                SPPALog.e("RequestCMP", "Error: send SmRequest " + Type() + " is not implemented.");
            }

            SetOutput(output);
            StartDocument("UTF-8", Boolean.TRUE);
            {
                StartTag("", "Request");
                Attribute("", "xmlns",
                        "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning");
                Attribute("", "version", "1");
                // The header is serialized before Status and Results, which fixes their order in
                // the document.
                m_RequestHeader.SetSerializer(Serializer());
                m_RequestHeader.Serialize();
                {
                    writeStatus();
                    writeResults();
                }
                EndTag("", "Request");
            }
            EndDocument();
        } catch (Exception e) {
            SPPALog.e("RequestCMP", "Error: send SmRequestCmp failed, " + e);
            return null;
        }

        // The debug dump decodes the Base64 payload back to bytes for readable logging, and it is
        // skipped when no payload is set.
        if (CMP() != null && TrustZoneConstants.Debug()) {
            SPPALog.d(
                    "RequestCMP",
                    "SM CMP request (SPPA -> SM) CmpResponse:"
                            + UUIDUtils.BytesToString(Base64.decode(CMP(), Base64.DEFAULT),
                                    UUIDUtils.StringType.DEBUG) + ".");
        }

        if (TrustZoneConstants.Debug()) {
            SPPALog.d("RequestCMP",
                    "SM CMP request (SPPA -> SM) :" + output.toString() + ".");
        }

        return output.toString().getBytes();
    }

    public void SetCMP(String message) {
        cmpValue = message;
    }

    public void SetCmpResponse(CmpResponse response) {
        // NO_WRAP keeps the encoding on one line, so the CmpResponse element text has no embedded
        // line breaks.
        SetCMP(Base64.encodeToString(response.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * The job id lives in the shared header, so it is written inside RequestHeader, not in Status.
     */
    public void SetJobid(String jobId) {
        m_RequestHeader.SetJobId(jobId);
    }

    public final void writeResults() throws IOException {
        StartTag("", "Results");
        {
            if (CMP() != null) {
                StartTag("", "CmpResponse");
                Text(CMP());
                EndTag("", "CmpResponse");
            }
        }
        EndTag("", "Results");
    }

    public final void writeStatus() throws IOException {
        StartTag("", "Status");
        {
            StartTag("", "RequestCode");
            Text(String.valueOf(RequestCode()));
            EndTag("", "RequestCode");

            // The constructor sets ERROR, so unless SetRequestCode changes it, the PAError block
            // is written with whatever error code and detail were set.
            if (RequestCode() == RequestCode.ERROR) {
                StartTag("", "PAError");
                {
                    StartTag("", "ErrorSource");
                    Text(ErrorCode());
                    EndTag("", "ErrorSource");

                    StartTag("", "ErrorDetail");
                    Text(ErrorDetail());
                    EndTag("", "ErrorDetail");
                }
                EndTag("", "PAError");
            }
        }
        EndTag("", "Status");
    }
}
