package com.gd.mobicore.pa.ifc;

public enum SPContainerState {
    /**
     * These names travel as strings and are read back with valueOf, as TrustletContainerState's do.
     */
    UNDEFINED, REGISTERED, ACTIVATED, SP_LOCKED;
}
