/*
 * Builds the JSON request that reports an error code and message. The constructor stores both
 * values, then BaseRequest.initRequest adds the shared device header and calls body, which writes
 * them as "errCd" and "errMsg".
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestErrorLog extends BaseRequest {

    public String errorCode;
    public String errorMsg;

    /**
     * The fields are assigned before initRequest because body reads them during that call.
     */
    public RequestErrorLog(Context context, String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;

        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) throws JSONException {
        bodyRoot.put(REQ_ERR_CD, errorCode);
        bodyRoot.put(REQ_ERR_MSG, errorMsg);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The setters change only the field; requestJson keeps the old values unless initRequest runs
     * again.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
