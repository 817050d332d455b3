/*
 * Parses the time-sync reply, keeping the result message and the "datetime" string exactly as
 * received, without converting it to a date.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONObject;

public class ResponseTimeSync extends BaseResponse {

    public String resMsg;

    public String dateTime;

    @Override
    public void doParse(JSONObject jsonObject) {
        resMsg = jsonObject.optString(RES_MSG);
        dateTime = jsonObject.optString("datetime");
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getResMsg() {
        return resMsg;
    }
}
