/*
 * Stages of RootPA provisioning and of SM connection and execution, with an error state for each.
 */
package com.skt.trustzone.sppa.constant;

public enum ProgressState
{
    IDLE,
    CONNECTED_ROOTPA,
    DISCONNECTED_ROOTPA,
    CONNECTING_SE,
    CREATING_ROOT_CONTAINER,
    CREATING_SP_CONTAINER,
    FINISHED_PROVISIONING,
    ERROR_ROOTPA,
    CONNECTING_SM,
    EXECUTE_SM,
    FINISHED_SM,
    ERROR_SPPA,
}
