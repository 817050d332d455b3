/*
 * Extends the root agent service with service-provider operations: SPID access, provisioning,
 * install, app-info queries and service description setters. Its SetListener takes the SP listener
 * type, a subtype of RootProvisioningAgentListener, so the Java compiler picks this overload
 * whenever such a listener is passed.
 */
package com.skt.trustzone.sppa;

import com.skt.trustzone.sppa.type.AppInfo;

import java.util.ArrayList;

public interface ServiceProviderProvisioningAgentService extends RootProvisioningAgentService{

	public boolean IsServiceContainerRegistered();
	public void SetListener(ServiceProviderProvisioingAgentListener listener);
	public int GetSPID();
	public void SetSPID(int SPID);
	public void DoServiceProviderProvisioning();
	@Deprecated
	public void UndoServiceProviderProvisioning();
	public void Install(String uuid, boolean op, boolean op1);
	@Deprecated
	public void Uninstall(String uuid);
	public AppInfo QueryAppInfo();
	public void SetServiceInfo(String serviceName, String serviceDesc, ArrayList<String> urls); 
	public void SetProvideServiceUrl(String spUrl);
}
