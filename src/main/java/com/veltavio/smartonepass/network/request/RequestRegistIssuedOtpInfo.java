/*
 * Builds the request that registers an issued OTP by serial number and registration date. The
 * constructor stores both, then initRequest adds the common header and calls body to write them as
 * "sn" and "regDt".
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRegistIssuedOtpInfo extends BaseRequest {

    public RequestRegistIssuedOtpInfo(Context context, String serialNum, String regDate) {
        this.serialNum = serialNum;
        this.regDate = regDate;

        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) throws JSONException {
        bodyRoot.put(REQ_SERIAL_NUM, serialNum);
        bodyRoot.put(REQ_REG_DATE, regDate);
    }

    /**
     * These fields are declared below the constructor but have no initializers, so the
     * constructor's values are already in place when body reads them.
     */
    public String serialNum;
    public String regDate;

    public String getRegDate() {
        return regDate;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
