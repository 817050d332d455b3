/*
 * Builds a time-sync request for one serial number, which body writes as "sn" next to the shared
 * device header from initRequest.
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTimeSync extends BaseRequest {

    public String serialNum;

    public RequestTimeSync(Context context, String serialNum) {
        this.serialNum = serialNum;

        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) throws JSONException {
        bodyRoot.put(REQ_SERIAL_NUM, this.serialNum);

    }

    public String getSerialNum() {
        return serialNum;
    }

    /**
     * Changing the serial number here does not rebuild requestJson; initRequest must run again for
     * the new value to reach getRequest.
     */
    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
