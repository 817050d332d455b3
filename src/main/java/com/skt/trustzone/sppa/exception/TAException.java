/*
 * Wraps a failing result code in a checked exception whose message appends the code in hex, so
 * "load" with 255 reads "load : 0xff", and derives a retry status from the code.
 */
package com.skt.trustzone.sppa.exception;

public class TAException extends Exception {

    public static final long serialVersionUID = 2186684697165257457L;

    public static final int STATUS_EXECUTE = 0;
    public static final int STATUS_RELOAD = 1;
    public static final int STATUS_REBOOT = 2;

    public int result = 0;
    public int status = STATUS_EXECUTE;

    public TAException(String msg, int result) {
        super(String.format("%s : 0x%x", msg, result));
        this.result = result;

        // Code 15 maps to STATUS_REBOOT and every other code to STATUS_RELOAD, so this constructor
        // never leaves STATUS_EXECUTE in place.
        switch(result){
            case 15:
                this.status = STATUS_REBOOT;
                break;
            default:
                this.status = STATUS_RELOAD;
                break;
        }
    }

    public int GetResult() {
        return this.result;
    }

    public int GetStatus() {
        return this.status;
    }
}
