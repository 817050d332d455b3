/*
 * Handles the reply to an information command by parsing the result bytes as OTPDSData and
 * comparing the serial number's leading characters with prefix. A match schedules MatchTask, which
 * calls executeIssueOtp. A mismatch schedules MismatchTask and any error schedules ErrorTask, and
 * both of those call getOtpKey. Every follow-up runs through SOPService.runTask using the fields
 * kept here.
 */
package com.veltavio.smartonepass;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.util.ByteUtils;

public class InfoCallback implements ICommandCallback {

    public final SOPService service;

    public final String prefix;

    public final String appId;
    public final String extra;
    public final byte data[];

    public InfoCallback(SOPService serviceI, String prefixI, String appIdI, String extraI, byte dataI[]) {
        super();
        service = serviceI;
        prefix = prefixI;
        appId = appIdI;
        extra = extraI;
        data = dataI;
    }

    @Override
    public void OnError(int errorType, String errorMsg, String errorStack) {
        ATLog.d_f("SOPService", "GetInfo::OnError(%x, %s, %s)", errorType, errorMsg, errorStack);
        ErrorTask errortask = new ErrorTask(this);
        SOPService.runTask(service, errortask);
    }

    @Override
    public void OnResult(byte result[]) {
        ATLog.d_f("SOPService", "GetInfo::OnResult(%s)", ByteUtils.BytesToHexString(result));
        OTPDSData otpdsdata = new OTPDSData(result);
        String serial = otpdsdata.getSerialNumber();
        // The first six characters of the serial number select the next step
        String serialsub = serial.substring(0, 6);
        ATLog.d_f("SOPService", "getInfo::OnResult(%s, %s)", serial, serialsub);
        // String.equals is exact and case-sensitive, and a null prefix never matches: serial
        // "ABC123XYZ" with prefix "ABC123" takes the MatchTask branch, while prefix "abc123" takes
        // the mismatch branch.
        if (serialsub.equals(prefix)) {
            MatchTask match = new MatchTask(this);
            SOPService.runTask(service, match);
        } else {
            MismatchTask mismatch = new MismatchTask(this);
            SOPService.runTask(service, mismatch);
        }
    }
}
