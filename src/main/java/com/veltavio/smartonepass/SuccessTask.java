/*
 * Runnable that calls SOPService.getOtpKey with its DissueCallback's service, app id, tag and
 * data.
 */
package com.veltavio.smartonepass;

public class SuccessTask
implements Runnable {

    public final DissueCallback callback;

    public SuccessTask(DissueCallback dissueCallback) {
        super();
        callback = dissueCallback;
    }

    @Override
    public void run() {
        SOPService.getOtpKey(callback.service, callback.appId, callback.tag, callback.data);
    }
}
