/*
 * Checked exception with an int return code, which is 0x102 unless the int constructor sets it.
 */
package com.talnobex.tsdk;

public class TeeException extends Exception {

    public int returnCode = 0x102;

    public int getReturnCode() {
        return returnCode;
    }

    public TeeException(String message) {
        super(message);
    }

    public TeeException(int returnCode) {
        super("Error when calling trusted app:" + returnCode);
        this.returnCode = returnCode;
    }
}
