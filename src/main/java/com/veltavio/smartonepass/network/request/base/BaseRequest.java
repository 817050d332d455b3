/*
 * Base for the outgoing JSON requests. A subclass stores its own fields, then calls initRequest,
 * which builds a header of device, OS, app-version and telephony details and lets the subclass add
 * its payload keys to the root. The finished object is kept in requestJson and serialized by
 * getRequest.
 */
package com.veltavio.smartonepass.network.request.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltavio.secure.tz.TZConnector;
import com.veltavio.smartonepass.hardware.DeviceInfo;
import com.veltavio.smartonepass.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    protected static final String REQ_CERT = "cert";

    protected static final String REQ_SERIAL_NUM = "sn";
    protected static final String REQ_REG_DATE = "regDt";
    protected static final String REQ_ERR_CD = "errCd";
    protected static final String REQ_ERR_MSG = "errMsg";

    protected static final String REQ_SITE_CD = "siteCd";

    /**
     * Null until initRequest runs, so calling getRequest before then throws NullPointerException.
     */
    public JSONObject requestJson;

    public String getRequest() {
        return requestJson.toString();
    }

    public abstract void header(JSONObject headerRoot);

    public abstract void body(JSONObject bodyRoot) throws JSONException;

    public void initRequest(Context context) {

        JSONObject headerRoot;

        requestJson = new JSONObject();

        headerRoot = new JSONObject();

        try {
            // Subclass header keys go in first, so any that share a name with the common keys
            // below are overwritten.
            header(headerRoot);

            headerRoot.put("deviceId", DeviceInfo.getUDID(context).toUpperCase());
            headerRoot.put("osTp", "A");
            headerRoot.put("osVer", DeviceInfo.getOsVersion());
            headerRoot.put("buildVer", DeviceInfo.getOsFingerPrint());
            headerRoot.put("modelNm", DeviceInfo.getDeviceName());
            headerRoot.put("marketTp", "G");

            try {
                headerRoot.put("verCd", String.valueOf(CommonUtil.getCurrentVersionCode(context)));
                headerRoot.put("verNm", CommonUtil.getCurrentVersionName(context));
            } catch (PackageManager.NameNotFoundException e) {
                headerRoot.put("verCd", "1");
                headerRoot.put("verNm", "1.0.0");
            }

            headerRoot.put("telecom", DeviceInfo.getSimOperatorCode(context));
            // The phone number is passed through CommonUtil.SHA256 before being sent.
            headerRoot.put("mdn", CommonUtil.SHA256(DeviceInfo.getPhoneNumber(context)));
            headerRoot.put("imei", "");
            headerRoot.put("iccid", "");
            headerRoot.put("mci2", "");
            headerRoot.put("suid", TZConnector.GetSUID());

            headerRoot.put("mci1", DeviceInfo.getOperatorCode(context));

            // Body keys go on the root object beside "header", not into a nested body object.
            body(requestJson);

            requestJson.put("header", headerRoot);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
