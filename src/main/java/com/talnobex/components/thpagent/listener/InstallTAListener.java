package com.talnobex.components.thpagent.listener;

import com.talnobex.components.thpagent.event.Outcome;

/**
 * Receives the result of THPAgent.installOrUpdateTA on the main looper.
 */
public interface InstallTAListener {
    void onInstallTACompleted(Outcome outcome);
}
