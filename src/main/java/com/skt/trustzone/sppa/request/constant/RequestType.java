package com.skt.trustzone.sppa.request.constant;

/**
 * This is the definition of the Request type.
 * 
 */
public enum RequestType {
    /**
     * This is the Request type that SPPA provide the device information.
     */
    DEVICE_INFORMATION,
    /**
     * This is the Request type that provide the CMP response to SM.
     */
    CMP_RESPONSE
}
