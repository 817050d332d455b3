/*
 * Checked exception signalling that the TEE could not be used, optionally carrying the native
 * status code behind the failure.
 */
package com.talnobex.components.thpagent.exception;

public class TEEUnavailableException extends Exception {

   /**
    * Stays null with the constructors that take no code; Session.invoke fills it from the native
    * status.
    */
   public Long nativeReturnCode;

   public TEEUnavailableException(String error) {
      super(error);
   }

   /**
    * Gets the nativeReturnCode.
    * 
    * @return the nativeReturnCode
    */
   public Long getNativeReturnCode() {
      return nativeReturnCode;
   }

   public TEEUnavailableException(String error, Exception e) {
      super(error, e);
   }

   public TEEUnavailableException(String error, Exception e, Long nativeReturnCode) {
      super(error, e);
      this.nativeReturnCode = nativeReturnCode;
   }

   public TEEUnavailableException(String error, Long nativeReturnCode) {
      super(error);
      this.nativeReturnCode = nativeReturnCode;
   }

}
