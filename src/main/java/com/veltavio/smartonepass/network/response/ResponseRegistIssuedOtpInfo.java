/*
 * Parses the reply to the OTP registration request, keeping only the "resultMsg" text; the result
 * code comes from BaseResponse.parse.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONObject;

public class ResponseRegistIssuedOtpInfo extends BaseResponse {
    public String resMsg;

    @Override
    public void doParse(JSONObject jsonObject) {
        resMsg = jsonObject.optString(RES_MSG);
    }

    public String getResMsg() {
        return resMsg;
    }
}
