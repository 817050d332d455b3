/*
 * Callbacks for a root provisioning run: progress steps for the SE connection, root and SOC
 * authentication and container creation and removal by SPID, then a final success flag.
 */
package com.skt.trustzone.sppa.listener;

/**
 * SP Provisioning Agent 를 Root Provisioning Agent 용으로 확장
 */

public interface RootProvisioningAgentListener extends RootProvisioningDeviceListener {

    public void OnConnectingSE();

    public void OnAuthenticatingRoot();

    public void OnAuthenticatingSOC();

    public void OnCreateRootContainer();

    public void OnCreateServiceProviderContainer(long spid);

    public void OnDestroyServiceProviderContainer(long spid);

    public void OnFinish(boolean success);
}
