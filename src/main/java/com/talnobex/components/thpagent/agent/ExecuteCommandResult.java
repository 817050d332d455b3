package com.talnobex.components.thpagent.agent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;

/**
 * Representation of the result returned when the THP Agent library returns
 * from the execution of a command.
 *
 * @param <T> The generic type of the decoded result
 */
public final class ExecuteCommandResult<T extends ASN1Encodable> {

    /**
     * Fields are public and may be replaced through the setters at any time.
     */
    public T decodedResult;
    public byte[] rawResult;
    public Long returnCode;

    /**
     * Stores the references as given; the byte array is not copied, so later changes to the
     * caller's array show here.
     */
    public ExecuteCommandResult(T decryptedBlackBox, byte[] decryptedBytes, Long opResultCode) {
        this.decodedResult = decryptedBlackBox;
        this.rawResult = decryptedBytes;
        this.returnCode = opResultCode;
    }

    /**
     * This value corresponds to the returned decoded object converted to its correspondent type.
     * @return an object representing the decoded option of the rawResult field
     */
    public T getDecodedResult() {
        return decodedResult;
    }

    /**
     * Return the byte[] corresponding to the raw result of the requested operation.
     * @return The Byte[] representation of the result of the requested operation
     */
    public byte[] getRawResult() {
        // Returns the stored array itself; changing its contents changes this result.
        return rawResult;
    }

    /**
     * Return the return code of the requested operation.
     *
     * @return The error code of the execution of the requested operation
     */
    public Long getReturnCode() {
        // May be null; unboxing it to long would then throw NullPointerException.
        return returnCode;
    }

    public void setDecodedResult(T decodedBlackBox) {
        this.decodedResult = decodedBlackBox;
    }

    public void setRawResult(byte[] decodedBytes) {
        this.rawResult = decodedBytes;
    }

    public void setReturnCode(Long opResultCode) {
        this.returnCode = opResultCode;
    }
}
