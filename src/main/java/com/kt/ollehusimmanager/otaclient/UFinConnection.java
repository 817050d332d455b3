package com.kt.ollehusimmanager.otaclient;

/**
 * Listener of UFIN_Initialize: told once the USIM manager service has verified the caller and
 * handed over its binders, or why it did not (the service's error code, or "7000" when binding failed).
 */
public interface UFinConnection {
    void onServiceConnected();

    void onServiceConnectFail(String errorCode);
}
