package com.skt.trustzone.sppa.request.constant;

/**
 * This is the definition for error code of root pa
 * 
 */
public enum ErrorCode {
    /**
     * This is error code that acquiring the lock failed
     */
    ACQUIRE_LOCK_FAILED, 
    /**
     * This is error code that root pa is not in root.
     */
    ROOT_ERROR,
    /**
     * This is error code that CMP request was failed.
     */
    CMP_FAILED,
    /**
     * This is error code that target trustlet's app registration is missing.
     */
    APP_REGISTRATION_ID_MISSING,

}
