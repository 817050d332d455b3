/*
 * Lists the TEE client kinds, each with a numeric code from 0 to 2 and an internal name;
 * getTEEClientFromCode maps a code back to its constant.
 */
package com.talnobex.components.thpagent.agent;

/**
 * Lists all the possible TEEClients that can be used
 */
public enum TEEClients {
    /**
     * This constant sets no internal name, so getInternalName returns null for it.
     */
    NO_TEE_CLIENT_USED(0),
    TALNOBEX_TEE(1,"TEE"),
    WHITEBOX(2,"SWP");

    public int value;
    public String internalName;
    public static final String ILLEGAL_TEEC_INT_VALUE = "Unknown or illegal TEE Client type";

    TEEClients(int value) {
        this.value = value;
    }

    TEEClients(int value, String string) {
        this.value = value;
        this.internalName = string;
    }

    public int getValue(){
        return value;
    }

    public static TEEClients getTEEClientFromCode(int code){
        switch (code){
            case 0:
                return NO_TEE_CLIENT_USED;
            case 1:
                return TALNOBEX_TEE;
            case 2:
                return WHITEBOX;
        }
        // Any code outside 0 to 2 raises AssertionError.
        throw new AssertionError(ILLEGAL_TEEC_INT_VALUE);
    }

    public String getInternalName() {
        return internalName;
    }
}
