package com.talnobex.teec4java;

/**
 * Java side of the TEE client API: native entry points, plus conversion of a native status and
 * origin into exceptions.
 */
public final class Teec {
    static {
        // Runs once when the class is initialized. If either library is missing, initialization
        // fails and no native method here can be called.
        System.loadLibrary("Tee");
        System.loadLibrary("TeeJni");
    }

    // Origins
    public static final int ORIGIN_API = 1; /* Returns from the API, and shared library, **
                                             ** does not reach the TrustZone */
    public static final int ORIGIN_COMMS = 2; /* Communication with the TrustZone of the device, **
                                               ** but TEE not reached */
    public static final int ORIGIN_TEE = 3; /* Secure world TEE reached */
    /**
     * Only this origin makes errorToException throw TaException. Every other origin maps the
     * status to a framework exception.
     */
    public static final int ORIGIN_TRUSTED_APP = 4; /* The Trusted Application itself returned this error */

    // Exception codes
    /** The operation has not been performed as expected, for an unspecified reason. */
    public static final int TEEC_ERROR_GENERIC = 0xFFFF0000;
    /**
     * Access is denied, so the operation has been aborted. This typically causes a public Access
     * Control permission rejection.
     */
    public static final int TEEC_ERROR_ACCESS_DENIED = 0xFFFF0001;
    /**
     * The operation was aborted at the request of the caller having used the cancel mechanism.
     */
    public static final int TEEC_ERROR_CANCEL = 0xFFFF0002;
    /**
     * The operation could not be started because another conflicting operation was already active.
     */
    public static final int TEEC_ERROR_ACCESS_CONFLICT = 0xFFFF0003;
    /**
     * An operation was not performed because it processed input that exceeds the acceptable size.
     */
    public static final int TEEC_ERROR_EXCESS_DATA = 0xFFFF0004;
    /**
     * The operation cannot operate on the input submitted because of its format. This is
     * subsequently distinguished from the case where one parameter reads an entry
     * incorrectly used or constructed by another.
     */
    public static final int TEEC_ERROR_BAD_FORMAT = 0xFFFF0005;
    /**
     * The operation could not be started or completed because one or more parameters were
     * inconsistent with the requirements of secure world.
     */
    public static final int TEEC_ERROR_BAD_PARAMETERS = 0xFFFF0006;
    /**
     * The operation could not be started or completed because the system of the implementation was
     * not in a state consistent with it.
     */
    public static final int TEEC_ERROR_BAD_STATE = 0xFFFF0007;
    /**
     * The operation could not be started or completed, because the referenced item was not found.
     */
    public static final int TEEC_ERROR_ITEM_NOT_FOUND = 0xFFFF0008;
    /**
     * The implementation was unable to start or complete the operation, because the
     * requested feature is not yet implemented.
     */
    public static final int TEEC_ERROR_NOT_IMPLEMENTED = 0xFFFF0009;
    /**
     * The operation cannot be started or completed by the implementation because an aspect of it is
     * not currently supported.
     */
    public static final int TEEC_ERROR_NOT_SUPPORTED = 0xFFFF000A;
    /**
     * The expected action to be completed can not be performed because of a lack of necessary
     * data.
     */
    public static final int TEEC_ERROR_NO_DATA = 0xFFFF000B;
    /**
     * The operation cannot be completed due to a lack of available memory at the time of execution.
     */
    public static final int TEEC_ERROR_OUT_OF_MEMORY = 0xFFFF000C;
    /**
     * The operation is currently pending or blocked by the processing of another operation. The
     * client can retry with the same operation parameters.
     */
    public static final int TEEC_ERROR_BUSY = 0xFFFF000D;
    /**
     * The operation cannot be started or completed because of a communication fault between secure
     * world and non secure world.
     */
    public static final int TEEC_ERROR_COMMUNICATION = 0xFFFF000E;
    /**
     * The operation caused a security scan failure due to malformed or malicious input data.
     */
    public static final int TEEC_ERROR_SECURITY = 0xFFFF000F;
    /**
     * The output buffer filled by operation should be larger than its actual size. Needed output
     * size is now in buffer.
     */
    public static final int TEEC_ERROR_SHORT_BUFFER = 0xFFFF0010;
    /**
     * No error at all.
     */
    public static final int TEEC_SUCCESS = 0;

    // Native calls
    public static native long initializeContext(String connectionData);

    /**
     * Releases a handle from initializeContext. Context calls it from close and from finalize.
     */
    public static native void finalizeContext(long context);

    /**
     * Fills nr with status and origin. The caller must check nr, as Session does, before relying
     * on the returned handle.
     */
    public static native long openSession(long context, byte[] uuid, NativeReturn nr);

    /**
     * Session zeroes its own copy of the handle after this call.
     */
    public static native void closeSession(long session);

    /**
     * Parameters are positional. Session passes MemoryReference values for the first two and null
     * for the rest.
     */
    public static native void invokeCommand(long session, int commandId, Parameter p1, Parameter p2,
            Parameter p3, Parameter p4, NativeReturn operation);

    /**
     * Converts the return status and origin from a native call into an exception of the
     * corresponding type.
     * 
     * @param status
     *           Received status from native call
     * @param origin
     *           Received origin from native call
     * @param function
     *           The function that was called, used for debug messages
     * @throws TaException if the trusted application itself returned the error
     */
    public static void errorToException(int status, int origin, String function) throws TaException,
            TeeFrameworkException.TEEC_ERROR_ACCESS_CONFLICT, TeeFrameworkException.TEEC_ERROR_ACCESS_DENIED,
            TeeFrameworkException.TEEC_ERROR_BAD_FORMAT, TeeFrameworkException.TEEC_ERROR_BAD_PARAMETERS,
            TeeFrameworkException.TEEC_ERROR_BAD_STATE, TeeFrameworkException.TEEC_ERROR_BUSY,
            TeeFrameworkException.TEEC_ERROR_CANCEL, TeeFrameworkException.TEEC_ERROR_COMMUNICATION,
            TeeFrameworkException.TEEC_ERROR_EXCESS_DATA, TeeFrameworkException.TEEC_ERROR_GENERIC,
            TeeFrameworkException.TEEC_ERROR_ITEM_NOT_FOUND, TeeFrameworkException.TEEC_ERROR_NOT_IMPLEMENTED,
            TeeFrameworkException.TEEC_ERROR_NOT_SUPPORTED, TeeFrameworkException.TEEC_ERROR_NO_DATA,
            TeeFrameworkException.TEEC_ERROR_OUT_OF_MEMORY, TeeFrameworkException.TEEC_ERROR_SECURITY,
            TeeFrameworkException.TEEC_ERROR_SHORT_BUFFER, TeeFrameworkException.TEEC_ERROR_UNKNOWN {
        // A success status returns without throwing, whatever the origin.
        if (status != TEEC_SUCCESS) {
            // The origin is checked before the status. A TA that returns a value equal to a TEEC
            // code, such as 0xFFFF000C, still yields TaException.
            if (origin == ORIGIN_TRUSTED_APP) {
                throw new TaException(function, status);
            } else if (status == TEEC_SUCCESS) {
            } else {
                // The codes are negative ints (0xFFFF0000 is -65536) and are matched exactly. Each
                // exception carries the function name and origin, and its class stands for the
                // status.
                switch (status) {
                    case TEEC_ERROR_GENERIC:
                        throw new TeeFrameworkException.TEEC_ERROR_GENERIC(function, origin);
                    case TEEC_ERROR_ACCESS_DENIED:
                        throw new TeeFrameworkException.TEEC_ERROR_ACCESS_DENIED(function, origin);
                    case TEEC_ERROR_CANCEL:
                        throw new TeeFrameworkException.TEEC_ERROR_CANCEL(function, origin);
                    case TEEC_ERROR_ACCESS_CONFLICT:
                        throw new TeeFrameworkException.TEEC_ERROR_ACCESS_CONFLICT(function, origin);
                    case TEEC_ERROR_EXCESS_DATA:
                        throw new TeeFrameworkException.TEEC_ERROR_EXCESS_DATA(function, origin);
                    case TEEC_ERROR_BAD_FORMAT:
                        throw new TeeFrameworkException.TEEC_ERROR_BAD_FORMAT(function, origin);
                    case TEEC_ERROR_BAD_PARAMETERS:
                        throw new TeeFrameworkException.TEEC_ERROR_BAD_PARAMETERS(function, origin);
                    case TEEC_ERROR_BAD_STATE:
                        throw new TeeFrameworkException.TEEC_ERROR_BAD_STATE(function, origin);
                    case TEEC_ERROR_ITEM_NOT_FOUND:
                        throw new TeeFrameworkException.TEEC_ERROR_ITEM_NOT_FOUND(function, origin);
                    case TEEC_ERROR_NOT_IMPLEMENTED:
                        throw new TeeFrameworkException.TEEC_ERROR_NOT_IMPLEMENTED(function, origin);
                    case TEEC_ERROR_NOT_SUPPORTED:
                        throw new TeeFrameworkException.TEEC_ERROR_NOT_SUPPORTED(function, origin);
                    case TEEC_ERROR_NO_DATA:
                        throw new TeeFrameworkException.TEEC_ERROR_NO_DATA(function, origin);
                    case TEEC_ERROR_OUT_OF_MEMORY:
                        throw new TeeFrameworkException.TEEC_ERROR_OUT_OF_MEMORY(function, origin);
                    case TEEC_ERROR_BUSY:
                        throw new TeeFrameworkException.TEEC_ERROR_BUSY(function, origin);
                    case TEEC_ERROR_COMMUNICATION:
                        throw new TeeFrameworkException.TEEC_ERROR_COMMUNICATION(function, origin);
                    case TEEC_ERROR_SECURITY:
                        throw new TeeFrameworkException.TEEC_ERROR_SECURITY(function, origin);
                    case TEEC_ERROR_SHORT_BUFFER:
                        throw new TeeFrameworkException.TEEC_ERROR_SHORT_BUFFER(function, origin);
                    // Any other nonzero status from an origin other than the TA ends up here.
                    default:
                        throw new TeeFrameworkException.TEEC_ERROR_UNKNOWN(function, origin);
                }
            }
        }
    }
}
