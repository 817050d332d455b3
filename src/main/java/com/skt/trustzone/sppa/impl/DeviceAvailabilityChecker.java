/*
 * Asks the server whether a device is known by sending an empty-bodied HTTPS POST to the inherited
 * prefix with the inherited suid appended. It goes through the inherited connect helper with the
 * SE CA key and turns the HTTP status into an outcome, disconnecting in finally even when it
 * throws.
 */
package com.skt.trustzone.sppa.impl;

import com.veltavio.android.util.SPPALog;
import com.skt.trustzone.sppa.constant.ClientKey;
import com.skt.trustzone.sppa.exception.TAException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DeviceAvailabilityChecker extends SEAgent {

    public DeviceAvailabilityChecker(String se_url_prefix, String suid) throws URISyntaxException {
        super(se_url_prefix, suid);
    }

    public enum DeviceAvailabilityEventType {
        SUCCESSFUL_DEVICE_AVAILABLE,
        FAILURE_OTA_NOT_AVAILABLE,
        FAILURE_SUID_NOT_FOUND,
        ERROR_DURING_CHECK
    }

    public DeviceAvailabilityEventType CheckResult() throws TAException, IOException {
        URL checkDeviceURL = new URL(se_url_prefix + suid);
        HttpsURLConnection conn = connect(ClientKey.SE_CA_KEY(),
                "POST", checkDeviceURL, "".getBytes());
        try {

            final int resp_code = conn.getResponseCode();
            SPPALog.d_f("DeviceAvailabilityChecker", "Check URL %s => %d",se_url_prefix
                    + suid,resp_code);

            // Only 204 and 404 map to outcomes. Any other status, including -1 when no valid HTTP
            // response is read, becomes a TAException carrying that status, which gets
            // STATUS_RELOAD because it is not 15.
            switch (resp_code) {
              case 204:
                  return DeviceAvailabilityEventType.SUCCESSFUL_DEVICE_AVAILABLE;
              case 404:
                  return DeviceAvailabilityEventType.FAILURE_OTA_NOT_AVAILABLE;
              default:
                  throw new TAException("Unexpected HTTP response code:" + resp_code, resp_code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
