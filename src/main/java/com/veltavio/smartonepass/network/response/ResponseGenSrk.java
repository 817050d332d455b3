/*
 * Parses the reply to the SRK generation request, reading the result message, the "srk" value and
 * the "telAppYn" flag, which is stored as mandatoryAppType.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONObject;

public class ResponseGenSrk extends BaseResponse {

    public String resMsg;
    public String srk;

    public String mandatoryAppType;

    @Override
    public void doParse(JSONObject jsonObject) {
        resMsg = jsonObject.optString(RES_MSG);
        srk = jsonObject.optString("srk");
        mandatoryAppType = jsonObject.optString("telAppYn");
    }

    public String getMandatoryAppType() {
        return mandatoryAppType;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getSrk() {
        return srk;
    }
}
