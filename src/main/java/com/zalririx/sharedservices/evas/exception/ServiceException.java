package com.zalririx.sharedservices.evas.exception;

/**
 * Checked exception raised when the vault cannot provide a vault or one of its objects.
 */
public class ServiceException extends Exception {

   private static final long serialVersionUID = 6112052038745632165L;

   public ServiceException(String message) {
      super(message);
   }

   public ServiceException(String message, Throwable cause) {
      super(message, cause);
   }
}
