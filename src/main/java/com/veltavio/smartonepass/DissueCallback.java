/*
 * Receives the outcome of a secure command. On a result, it logs the bytes as hex and schedules a
 * SuccessTask through SOPService.runTask. On an error, it finalizes the service's command, records
 * result code "9014" and a message, and sends an error log. The fields carry the service and the
 * values the follow-up call needs.
 */
package com.veltavio.smartonepass;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.util.ByteUtils;

public class DissueCallback
implements ICommandCallback {

    public final SOPService service;

    public final String appId;
    public final String tag;
    public final byte data[];

    public DissueCallback(SOPService sopService, String appIdI, String tagI, byte dataI[]) {
        super();
        service = sopService;
        appId = appIdI;
        tag = tagI;
        data = dataI;
    }

    @Override
    public void OnError(int errorType, String errorMsg, String errorStack) {
        ATLog.d_f("SOPService", "DissueOtp::OnError(%x, %s)", errorType, errorMsg);
        SOPService.getCommand(service).Finalize();
        SOPService.setResultCode(service, "9014");
        // The message is "dissueOtp <errorMsg>[<errorType>]" with the type in decimal, while the
        // log line above prints it in hex: type 26 with "timeout" logs 1a but stores "dissueOtp
        // timeout[26]".
        SOPService.setResultMessage(service, (new StringBuilder()).append("dissueOtp ").append(errorMsg).append("[").append(errorType).append("]").toString());
        SOPService.getErrorLogger(service).requestErrorLog(SOPService.getErrorLogTarget(service), (new StringBuilder()).append(SOPService.getLogText(service)).append("\n").append(ATLog.GetStackTrace()).append("\n").append(errorStack).toString(), SOPService.getErrorLogExtra(service));
    }

    @Override
    public void OnResult(byte result[]) {
        ATLog.d_f("SOPService", "DissueOtp::OnResult(%s)", ByteUtils.BytesToHexString(result));
        SuccessTask success = new SuccessTask(this);
        SOPService.runTask(service, success);
    }
}
