/*
 * Builds a request that carries only the common device header from BaseRequest; header and body
 * add nothing, so the JSON holds just the "header" object.
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONObject;

public class RequestGenSRK extends BaseRequest {
    public RequestGenSRK(Context context) {
        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) {

    }
}
