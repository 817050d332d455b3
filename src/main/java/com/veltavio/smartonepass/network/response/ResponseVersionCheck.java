/*
 * Parses the version-check reply into the result message, the "appUdtCd" update code and the
 * "tAuthAppYn" flag.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseVersionCheck extends BaseResponse {

    public String resMsg;
    public String tAuthAppYn;
    public String appUdtCd;

    @Override
    public void doParse(JSONObject jsonObject) throws JSONException {
        resMsg = jsonObject.optString(RES_MSG);
        appUdtCd = jsonObject.optString("appUdtCd");
        // Unlike the optString reads, getString throws JSONException when tAuthAppYn is absent,
        // and parse passes that exception on to its caller.
        tAuthAppYn = jsonObject.getString("tAuthAppYn");
    }

    public String getAppUdtCd() {
        return appUdtCd;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getTAuthAppYn() {
        return tAuthAppYn;
    }
}
