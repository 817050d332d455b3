/*
 * Extends the device service with agent-level members: Initialize, Finalize, a second SetListener
 * overload taking an agent listener, and a deprecated DoRootProvisioning keyed by an int spid.
 */
package com.skt.trustzone.sppa;

import com.skt.trustzone.sppa.listener.RootProvisioningAgentListener;

public interface RootProvisioningAgentService extends RootProvisioningDeviceService{
	public boolean Initialize();
	public void Finalize();
	public void SetListener(RootProvisioningAgentListener listener);
	@Deprecated
	public boolean DoRootProvisioning(int spid);
}
