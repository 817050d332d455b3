/*
 * Builds the media-type list request for one site: the site code is stored, then initRequest adds
 * the shared header and calls body, which puts the code under "siteCd".
 */
package com.veltavio.smartonepass.network.request;

import android.content.Context;

import com.veltavio.smartonepass.network.request.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMediaTypeList extends BaseRequest {

    public String siteCd;

    public RequestMediaTypeList(Context context, String siteCd) {
        this.siteCd = siteCd;

        initRequest(context);
    }

    @Override
    public void header(JSONObject headerRoot) {

    }

    @Override
    public void body(JSONObject bodyRoot) throws JSONException {
        // A null siteCd makes org.json remove the key rather than store a null value.
        bodyRoot.put(REQ_SITE_CD, this.siteCd);
    }

    public String getSiteCd() {
        return siteCd;
    }

    public void setSiteCd(String siteCd) {
        this.siteCd = siteCd;
    }
}
