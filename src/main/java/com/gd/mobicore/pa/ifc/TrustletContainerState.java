/*
 * Names four trustlet container states as enum constants.
 */
package com.gd.mobicore.pa.ifc;

public enum TrustletContainerState {
    UNDEFINED, REGISTERED, ACTIVATED, SP_LOCKED;
}
