package com.skt.trustzone.sppa.constant;

/**
 * Outcome of one execution step: SUCCESS, CONTINUE or ABORT.
 */
public enum ExecuteCmpResult {
    SUCCESS,
    CONTINUE,
    ABORT,
}
