package com.talnobex.components.thpagent.listener;

import com.talnobex.components.thpagent.event.Outcome;

/**
 * Receives the result of THPAgent.uninstallTA on the main looper.
 */
public interface UninstallTAListener {
    void onUninstallTACompleted(Outcome outcome);
}
