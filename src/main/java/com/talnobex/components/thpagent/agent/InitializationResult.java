package com.talnobex.components.thpagent.agent;

/**
 * Result of the preparation of the TEE environment.
 */
public class InitializationResult {
    /**
     * Both start at 0; this class never changes them.
     */
    public int teeUsed = 0;
    public int returnCode = 0;

    /**
     * Get the return code of the preparation.
     * @return the returnCode integer
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Get the code of the TEE environment used by the system
     * @return the code used to identify the TEE that has been determined to be used
     */
    public int getTeeUsed() {
        return teeUsed;
    }
}
