package com.talnobex.components.thpagent.listener;

import com.talnobex.components.thpagent.event.Outcome;

/**
 * Receives the result of THPAgent.personalizeTA on the main looper.
 */
public interface PersonalizeTAListener {
    void onPersonalizeTACompleted(Outcome outcome);
}
