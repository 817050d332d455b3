/*
 * Error from the TEE framework rather than the trusted application, identified by its origin code.
 */
package com.talnobex.teec4java;

public class TeeException extends Exception {
    public final String ERR_MESS = getClass().getSimpleName();

    public String message;
    public int origin;

    // Constructor

    public TeeException(String function, int origin) {
        // ERR_MESS is set before this body runs, so the message carries the runtime subclass's
        // simple name.
        message = "TEE operation '" + function + "' returned " + ERR_MESS;
        this.origin = origin;
    }

    // Getters

    @Override
    public String getMessage() {
        return message;
    }

    public int getOrigin() {
        return origin;
    }
}
