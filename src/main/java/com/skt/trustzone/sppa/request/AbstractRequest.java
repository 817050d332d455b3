/*
 * Base for provisioning requests that are serialized to XML. The request type is fixed at
 * construction, while the request code can be changed later. Each request owns a header and holds
 * error text, and subclasses write the document and return its bytes from Send.
 */
package com.skt.trustzone.sppa.request;

import com.veltavio.util.xml.AbstractSerializer;
import com.skt.trustzone.sppa.request.constant.ErrorCode;
import com.skt.trustzone.sppa.request.constant.RequestCode;
import com.skt.trustzone.sppa.request.constant.RequestType;

/**
 * TrustZone 요청 생성을 위한 기본 구조체.
 *
 */
public abstract class AbstractRequest extends AbstractSerializer {

    public RequestType requestType = null;
    public RequestCode requestCode = null;
    public RequestHeader m_RequestHeader = null;

    public String errorCodeText = null;
    public String errorDetailText = null;

    /**
     * Every request starts with an empty header, and a subclass may replace it, as
     * DeviceInformation does with the caller's header.
     */
    public AbstractRequest(RequestType type, RequestCode code) {
        requestType = type;
        requestCode = code;
        m_RequestHeader = new RequestHeader();
    }

    public String ErrorCode() {
        return errorCodeText;
    }

    public String ErrorDetail() {
        return errorDetailText;
    }


    public RequestCode RequestCode() {
        return requestCode;
    }

    public RequestHeader RequestHeader() {
        return m_RequestHeader;
    }

    /**
     * Stores the enum's string form, so later serialization writes that text rather than a number.
     */
    public void SetErrorCode(ErrorCode deviceErrorCode) {
        errorCodeText = String.valueOf(deviceErrorCode);
    }

    public void SetErrorDetail(String detail) {
        errorDetailText = detail;
    }

    public void SetRequestCode(RequestCode requestCode) {
        this.requestCode = requestCode;
    }

    public RequestType Type() {
        return requestType;
    }


    public abstract byte[] Send();
}
