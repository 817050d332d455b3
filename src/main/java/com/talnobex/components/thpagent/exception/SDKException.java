/*
 * Checked exception for agent SDK failures; its BERDecodingException constructor wraps ASN.1
 * decoding errors under the fixed ASN1_PARSING_ERROR message and keeps the original as the cause.
 */
package com.talnobex.components.thpagent.exception;

import com.velvefen.pcd.util.asn1.BERDecodingException;

public class SDKException extends Exception {

   public static final String ASN1_PARSING_ERROR = "Error while parsing ASN.1 structure";

   public SDKException(BERDecodingException e) {
      super(ASN1_PARSING_ERROR, e);
   }

   public SDKException(String message) {
      super(message);
   }

   public SDKException(String message, Throwable cause) {
      super(message, cause);
   }

}
