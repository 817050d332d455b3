package com.talnobex.teec4java;

/**
 * Status and origin of a native TEE client call, filled in by the native layer.
 */
public final class NativeReturn {
    public int status = Teec.TEEC_SUCCESS;
    public int origin = 0;

    public int getStatus() {
        return status;
    }

    public int getOrigin() {
        return origin;
    }
}
