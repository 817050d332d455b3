/*
 * Builds the version-check request: the cert string given to the constructor is written as "cert"
 * next to the device header that BaseRequest.initRequest assembles.
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVersionCehck extends BaseRequest {

    public String cert;

    /**
     * cert is assigned first because initRequest calls body, which reads it.
     */
    public RequestVersionCehck(Context context, String cert) {
        this.cert = cert;

        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) throws JSONException {
        bodyRoot.put(REQ_CERT, cert);
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
