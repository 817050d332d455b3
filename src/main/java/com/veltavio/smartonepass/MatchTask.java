/*
 * Runnable that, when run, calls SOPService.executeIssueOtp with the service, app id, extra string
 * and data from its InfoCallback.
 */
package com.veltavio.smartonepass;

public class MatchTask implements Runnable
{
    public final InfoCallback callback;

    public MatchTask(InfoCallback info_callback) {
        super();
        callback = info_callback;
    }

    @Override
    public void run() {
        SOPService.executeIssueOtp(callback.service, callback.appId, callback.extra, callback.data);
    }

}
