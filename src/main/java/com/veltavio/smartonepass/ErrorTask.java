/*
 * Runnable that, when run, calls SOPService.getOtpKey with the service, app id, extra string and
 * data held by its InfoCallback.
 */
package com.veltavio.smartonepass;

public class ErrorTask
implements Runnable {

    public final InfoCallback callback;

    public ErrorTask(InfoCallback infocallback) {
        super();
        callback = infocallback;
    }

    @Override
    public void run() {
        SOPService.getOtpKey(callback.service, callback.appId, callback.extra, callback.data);
    }
}
