/*
 * Carries the result of an agent operation: an EventType of SUCCESSFUL, ERROR or SDK_ERROR, the
 * throwable if there was one, which TEE client was used, and the trusted-application version. The
 * constructor chosen decides the event type. Client-only constructors mark success, those taking
 * an SDKException mark SDK_ERROR, and those taking any other exception or throwable mark ERROR.
 * Java picks the overload from the argument's declared type at the call site, not from its runtime
 * class. All fields are public and have setters, so callers can change any part after
 * construction.
 */
package com.talnobex.components.thpagent.event;

import com.talnobex.components.thpagent.agent.TEEClients;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;

public class Outcome {

   /**
    * Null stands for an unknown version, so getTaVersion returns null whenever a constructor
    * without a version argument was used.
    */
   public static final Long TA_VERSION_UNKNOWN = null;

   public EventType eventType;

   public Throwable exception;

   public TEEClients teeClient;

   public Long taVersion;

   public String humanReadableTaVersion;

   /**
    * Leaves every field null, including eventType, so the caller has to fill it in through the
    * setters.
    */
   public Outcome() {
   }

   /**
    * Because the declared type is Exception, this reaches the Exception overload, so even an
    * SDKException passed as Exception records ERROR, with NO_TEE_CLIENT_USED and an unknown
    * version.
    */
   public Outcome(Exception exception) {
      this(exception, TEEClients.NO_TEE_CLIENT_USED, TA_VERSION_UNKNOWN);
   }

   /**
    * Applies the same defaults to any Throwable, such as an Error, and also records ERROR.
    */
   public Outcome(Throwable exception) {
      this(exception, TEEClients.NO_TEE_CLIENT_USED, TA_VERSION_UNKNOWN);
   }

   public Outcome(Exception exception, TEEClients teeClient, Long taVersion) {
      this.taVersion = taVersion;
      this.teeClient = teeClient;
      eventType = EventType.ERROR;
      this.exception = exception;
   }

   /**
    * Only arguments whose declared type is SDKException reach this overload and get SDK_ERROR
    * instead of ERROR.
    */
   public Outcome(SDKException exception, TEEClients teeClient, Long taVersion) {
      eventType = EventType.SDK_ERROR;
      this.exception = exception;
      this.teeClient = teeClient;
      this.taVersion = taVersion;
   }

   public Outcome(Throwable exception, TEEClients teeClient, Long taVersion) {
      eventType = EventType.ERROR;
      this.exception = exception;
      this.taVersion = taVersion;
      this.teeClient = teeClient;
   }

   /**
    * Records success with no exception, and humanReadableTaVersion stays null.
    */
   public Outcome(TEEClients teeClient) {
      this.eventType = EventType.SUCCESSFUL;
      this.teeClient = teeClient;
      this.taVersion = TA_VERSION_UNKNOWN;
   }

   public Outcome(TEEClients teeClient, Long taVersion) {
      this.eventType = EventType.SUCCESSFUL;
      this.taVersion = taVersion;
      this.teeClient = teeClient;
   }

   /**
    * Keeps a human-readable version string beside the numeric one, and still records ERROR.
    */
   public Outcome(TEEUnavailableException exception, TEEClients teeClient, Long taVersion,
            String humanReadableTaVersion) {
      eventType = EventType.ERROR;
      this.exception = exception;
      this.teeClient = teeClient;
      this.taVersion = taVersion;
      this.humanReadableTaVersion = humanReadableTaVersion;
   }

   public Outcome(SDKException exception, TEEClients teeClient, Long taVersion, String humanReadableTaVersion) {
      eventType = EventType.SDK_ERROR;
      this.exception = exception;
      this.teeClient = teeClient;
      this.taVersion = taVersion;
      this.humanReadableTaVersion = humanReadableTaVersion;
   }

   /**
    * Gets the eventType.
    * 
    * @return the eventType
    */
   public EventType getEventType() {
      return eventType;
   }

   public Throwable getException() {
      return exception;
   }

   /**
    * Gets the humanReadableTaVersion.
    * 
    * @return the humanReadableTaVersion
    */
   public String getHumanReadableTaVersion() {
      return humanReadableTaVersion;
   }

   /**
    * Gets the taVersion.
    * 
    * @return the taVersion
    */
   public Long getTaVersion() {
      return taVersion;
   }

   public TEEClients getTeeClient() {
      return teeClient;
   }

   /**
    * Sets the eventType.
    * 
    * @param eventType
    *           the eventType to set
    */
   public void setEventType(EventType eventType) {
      this.eventType = eventType;
   }

   public void setException(Throwable exception) {
      this.exception = exception;
   }

   /**
    * Sets the humanReadableTaVersion.
    * 
    * @param humanReadableTaVersion
    *           the humanReadableTaVersion to set
    */
   public void setHumanReadableTaVersion(String humanReadableTaVersion) {
      this.humanReadableTaVersion = humanReadableTaVersion;
   }

   /**
    * Sets the taVersion.
    * 
    * @param taVersion
    *           the taVersion to set
    */
   public void setTaVersion(Long taVersion) {
      this.taVersion = taVersion;
   }

   public void setTeeClient(TEEClients teeClient) {
      this.teeClient = teeClient;
   }

}
