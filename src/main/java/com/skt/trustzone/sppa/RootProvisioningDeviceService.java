/*
 * Declares the device-side contract shared by the agent interfaces. It covers connecting and
 * disconnecting, binding a service, reporting connection state as an int, and returning the device
 * ID as a String or SUID, plus version and check-device information.
 */
package com.skt.trustzone.sppa;

import com.gd.mobicore.pa.ifc.SUID;
import com.gd.mobicore.pa.ifc.Version;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.type.CheckDeviceInfo;

public interface RootProvisioningDeviceService {
	public String GetDeviceIDString();
	public boolean Connect();
	public boolean Disconnect();
	public SUID GetDeviceID();
	public boolean IsRootContainerRegistered();	
	public void SetListener(RootProvisioningDeviceListener devicelistener);
	public boolean BindService(boolean isIntialized);
	public int IsConnected();
	public Version GetVersion();
	public CheckDeviceInfo GetCheckDeviceInfo();
}
