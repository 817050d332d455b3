package com.talnobex.teec4java;

/**
 * Direction of a parameter's flow.
 */
public enum Direction {
    /**
     * This is an input parameter for the invoked function, for example, a key to use or data to
     * encrypt.
     */
    IN,
    /**
     * This is an output parameter for the invoked function, for example, an encrypted buffer.
     */
    OUT,
    /**
     * This is an parameter that can be used for both input and output.
     */
    INOUT
}
