/*
 * Error raised by the trusted application itself, keeping the raw status and a message naming the
 * function with the status as eight hex digits.
 */
package com.talnobex.teec4java;

public class TaException extends Exception {
    public String message;
    public int status;

    // Constructor

    public TaException(String function, int status) {
        message = "TEE operation '" + function + "' returned TA error " +
                  String.format("%08X", status & 0xFFFFFFFF);
        this.status = status;
    }

    // Getters

    @Override
    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
