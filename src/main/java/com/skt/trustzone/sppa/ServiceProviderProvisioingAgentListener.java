/*
 * Declares the callbacks an implementation receives during service-provider provisioning, on top
 * of the root agent listener whose OnError it redeclares. Most step callbacks carry a long
 * taamRefID, and some also carry a UUID string. OnFinish and the two Save methods return int
 * results to the code that calls them.
 */
package com.skt.trustzone.sppa;

import com.skt.trustzone.sppa.listener.RootProvisioningAgentListener;

public interface ServiceProviderProvisioingAgentListener extends RootProvisioningAgentListener{
	public void OnConnectTAM();
	@Override
	public void OnError(int errCode, String message);
	public void OnTAContRegister(long taamRefID, String uuid);
	public void OnTAContPersonalize(long taamRefID, String uuid);
	public void OnTAContRegisterActivate(long taamRefID, String uuid);
	public void OnSPContActivate(long taamRefID);
	public void OnTAContActivate(long taamRefID, String trustletUuid);
	public void OnAuthenticatingSP(long taamRefID);
	public int OnFinish(String filepath, boolean bove);	
	public int SaveTrustedApplicationBinary(String taUUID, byte[] binary);
	public int SavePersonalizationData(String taUUID, int persoDataID, byte[] persoData);
}
