/*
 * Base for parsed replies: parse turns the raw text into a JSONObject, records "resultCd" in
 * mResultCd, then hands the object to the subclass's doParse for its own fields.
 */
package com.veltavio.smartonepass.network.response.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    protected static final String RES_MSG = "resultMsg";

    private static final String RES_CODE = "resultCd";

    public String mJsonString;

    public String mResultCd;

    public abstract void doParse(JSONObject jsonObject) throws JSONException;

    public String getResultCode() {
        return mResultCd;
    }

    public final void parse(String jsonString) throws JSONException {
        JSONObject jsonObject = null;

        // Malformed text throws JSONException here, before any field is set.
        jsonObject = new JSONObject(jsonString);

        mResultCd = jsonObject.optString(RES_CODE);

        doParse(jsonObject);
    }
}
