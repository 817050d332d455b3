/*
 * Answers whether the device supports the trust-zone service, reporting model number, firmware
 * version and a Y or N flag to an ISupportMediaCallback. run answers N at once when TrustSupport
 * rejects the device, or below API level 21 when the TL container is missing. Otherwise it stores
 * the callback and connects a root provisioning device. OnCheckDeviceSupport then starts
 * DeviceChecker, whose Boolean result reaches OnResponse as Y or N, while OnError answers N; both
 * disconnect the device afterwards.
 */
package com.veltavio.secure.tz;

import android.content.Context;
import android.os.Build;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.ISupport;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.callback.IResponseObjectCallback;
import com.skt.trustzone.sppa.impl.RootProvisioningDevice;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.type.CheckDeviceInfo;
import com.skt.trustzone.sppa.util.PhoneInformation;
import com.skt.trustzone.sppa.util.TAUtils;
import com.skt.trustzone.sppa.util.TrustSupport;

public class TZSupport implements ISupport, RootProvisioningDeviceListener, IResponseObjectCallback {
    public static final String TAG = "TZSupport";

    public ISupportMediaCallback m_Support = null;
    public Context m_Context = null;
    /**
     * Support result taken at construction; run ignores it and queries TrustSupport again.
     */
    public int m_nSupportResult = 0;
    public ITZConstants m_Constants = null;
    public PhoneInformation m_Phone = null;
    public RootProvisioningDevice m_Device = null;

    public TZSupport(Context c, ITZConstants constants)
    {
        m_Context = c;
        m_nSupportResult = TrustSupport.Support(m_Context);
        m_Constants = constants;
        TrustZoneConstants.SetTest(m_Constants.IsStaging());
        TrustZoneConstants.SetDebug(m_Constants.DEBUG());
        m_Phone = new PhoneInformation(c);
    }

    /**
     * Always reports that there is no cache, and saveSupportCache stores nothing.
     */
    @Override
    public boolean loadSupportCache() {
        return false;
    }

    @Override
    public void run(ISupportMediaCallback cb) {
        // check
        ATLog.d(TAG, "Run ");
        if (TrustSupport.Support(m_Context) != 0)
        {
            cb.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 1, 'N');
            return;
        }

        if (Build.VERSION.SDK_INT < 21 && !TAUtils.ExistTLTContainer(m_Constants.GetSPID(), m_Constants.GetUUID()))
        {
            cb.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 1, 'N');
            return;
        }

        // The callback and device are set only after both early checks pass, so OnError and
        // OnResponse depend on run having reached this point.
        m_Support = cb;
        m_Device = new RootProvisioningDevice(m_Context);
        m_Device.SetListener(this);
        m_Device.Connect();
    }

    @Override
    public void saveSupportCache() {

    }

    @Override
    public void OnBind() {
        ATLog.d(TAG, "OnBind ");
    }

    @Override
    public void OnCheckDeviceSupport(CheckDeviceInfo checkDeviceInfo) {
        ATLog.d_f(TAG, "OnCheckDeviceSupport %s %s %s", checkDeviceInfo.ModelName, checkDeviceInfo.TUISupport, checkDeviceInfo.RequireUpdate);
        // Passing this object as callback routes the check's result to OnResponse(Object).
        m_Device.DeviceChecker(this);
    }

    @Override
    public void OnUnbind() {
        ATLog.d(TAG, "OnUnbind");
    }

    @Override
    public void OnError(int nErrCode, String szErrMsg) {
        ATLog.d_f(TAG, "OnError %d : %s", nErrCode, szErrMsg);
        m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 1, 'N');
        m_Device.Disconnect();
    }

    @Override
    public void OnResponse(Object o) {
        ATLog.d_f(TAG, "OnResponse %s, " + o, m_Phone);
        // The response object is cast to Boolean: true answers 'Y' and false answers 'N'.
        m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(),
                1,
                (Boolean)o ? 'Y' : 'N');
        m_Device.Disconnect();
    }
}
