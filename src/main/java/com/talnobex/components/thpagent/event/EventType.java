package com.talnobex.components.thpagent.event;

/**
 * This enum class represents different type of events. It is used in Outcome class to know whether
 * the method where it is used is successful or not and what type of error is associated to the
 * method or if it is not successful
 */
public enum EventType {
   /**
    * Outcome's SDKException constructors set SDK_ERROR, and its other exception constructors set
    * ERROR.
    */
   SUCCESSFUL,
   ERROR,
   SDK_ERROR;
}
