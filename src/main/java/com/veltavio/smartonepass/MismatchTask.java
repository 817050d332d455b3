/*
 * Runnable that calls SOPService.getOtpKey with its InfoCallback's values, the same call that
 * ErrorTask makes on an error.
 */
package com.veltavio.smartonepass;

public class MismatchTask implements Runnable {

    public final InfoCallback callback;

    public MismatchTask(InfoCallback infocallback) {
        super();
        callback = infocallback;
    }

    @Override
    public void run() {
        SOPService.getOtpKey(callback.service, callback.appId, callback.extra, callback.data);
    }
}
