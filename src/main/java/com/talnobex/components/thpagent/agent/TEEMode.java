package com.talnobex.components.thpagent.agent;

/**
 * Enum that groups the possible modes in which a TA can be installed.
 * @see com.talnobex.components.thpagent.agent.THPAgent#installOrUpdateTA(String, com.talnobex.components.thpagent.listener.InstallTAListener, TEEMode, boolean)
 */
public enum TEEMode {
    /**
     * Numeric values do not follow declaration order, so persist and compare getValue() or
     * fromInt, never ordinal().
     */
    FALLBACK(3), TEE(1), SWP(2);

    public int value;

    TEEMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TEEMode fromInt(int value) {
        switch (value) {
            case 1:
                return TEE;
            case 2:
                return SWP;
            case 3:
                return FALLBACK;
            default:
                // Throws an Error, not an exception, so ordinary catch (Exception) blocks will not
                // intercept it.
                throw new AssertionError("the supplied value is not valid");
        }
	}
}
