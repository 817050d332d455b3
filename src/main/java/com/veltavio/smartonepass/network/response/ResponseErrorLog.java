/*
 * Parses the error-log reply, copying "resultCd" into resCode, the same key BaseResponse.parse
 * already stores in mResultCd; a missing key gives an empty string.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONObject;

public class ResponseErrorLog extends BaseResponse {

    public String resCode;

    @Override
    public void doParse(JSONObject jsonObject) {
        resCode = jsonObject.optString("resultCd");
    }

    public String getResCode() {
        return resCode;
    }
}
