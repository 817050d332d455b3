/*
 * Exception types for TEE client framework errors, one nested class per TEEC_ERROR_* status. Each
 * constructor passes the function name and origin unchanged to TeeException and adds no state.
 * Callers can catch one status class, or TeeFrameworkException to catch every status at once.
 * Choosing which class is thrown for a status is not done here.
 */
package com.talnobex.teec4java;

/**
 * An error of the TEE client framework (any origin but the trusted application); the nested class
 * names the TEEC_ERROR_* status, and getMessage carries that name.
 */
public class TeeFrameworkException extends TeeException {

    /**
     * Both arguments go straight to TeeException; this class keeps no fields of its own.
     */
    public TeeFrameworkException(String function, int origin) {
        super(function, origin);
    }

    /**
     * The nested classes are static, so they can be thrown without an outer instance. Each one
     * extends TeeFrameworkException, so a handler for the outer type also catches it.
     */
    public static class TEEC_ERROR_GENERIC extends TeeFrameworkException {
        public TEEC_ERROR_GENERIC(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_ACCESS_DENIED extends TeeFrameworkException {
        public TEEC_ERROR_ACCESS_DENIED(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_CANCEL extends TeeFrameworkException {
        public TEEC_ERROR_CANCEL(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_ACCESS_CONFLICT extends TeeFrameworkException {
        public TEEC_ERROR_ACCESS_CONFLICT(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_EXCESS_DATA extends TeeFrameworkException {
        public TEEC_ERROR_EXCESS_DATA(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_BAD_FORMAT extends TeeFrameworkException {
        public TEEC_ERROR_BAD_FORMAT(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_BAD_PARAMETERS extends TeeFrameworkException {
        public TEEC_ERROR_BAD_PARAMETERS(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_BAD_STATE extends TeeFrameworkException {
        public TEEC_ERROR_BAD_STATE(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_ITEM_NOT_FOUND extends TeeFrameworkException {
        public TEEC_ERROR_ITEM_NOT_FOUND(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_NOT_IMPLEMENTED extends TeeFrameworkException {
        public TEEC_ERROR_NOT_IMPLEMENTED(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_NOT_SUPPORTED extends TeeFrameworkException {
        public TEEC_ERROR_NOT_SUPPORTED(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_NO_DATA extends TeeFrameworkException {
        public TEEC_ERROR_NO_DATA(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_OUT_OF_MEMORY extends TeeFrameworkException {
        public TEEC_ERROR_OUT_OF_MEMORY(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_BUSY extends TeeFrameworkException {
        public TEEC_ERROR_BUSY(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_COMMUNICATION extends TeeFrameworkException {
        public TEEC_ERROR_COMMUNICATION(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_SECURITY extends TeeFrameworkException {
        public TEEC_ERROR_SECURITY(String function, int origin) {
            super(function, origin);
        }
    }

    public static class TEEC_ERROR_SHORT_BUFFER extends TeeFrameworkException {
        public TEEC_ERROR_SHORT_BUFFER(String function, int origin) {
            super(function, origin);
        }
    }

    /**
     * The status classes all have this same shape; a new status adds a static subclass that passes
     * function and origin through unchanged.
     */
    public static class TEEC_ERROR_UNKNOWN extends TeeFrameworkException {
        public TEEC_ERROR_UNKNOWN(String function, int origin) {
            super(function, origin);
        }
    }
}
