package com.skt.trustzone.sppa.constant;

/**
 * Standard errors that can be returned by any API functions
 */
public class MCResults {

    /**
     * The codes in this first block run from 0 to 34, and 0 means success.
     */
    public static final int MC_DRV_OK = 0;
    public static final int MC_DRV_NO_NOTIFICATION = 1;        /// No notification has been available.
    public static final int MC_DRV_ERR_NOTIFICATION = 2;        /// The notification received is wrong
    public static final int MC_DRV_ERR_NOT_IMPLEMENTED = 3;            /// The requested command is not implemented
    public static final int MC_DRV_ERR_OUT_OF_RESOURCES = 4;    /// No more resources available to process request
    public static final int MC_DRV_ERR_INIT = 5;            /// Driver is not properly initialized
    public static final int MC_DRV_ERR_UNKNOWN = 6;            /// Unknown error
    public static final int MC_DRV_ERR_UNKNOWN_DEVICE = 7;        /// The specified device is unknown
    public static final int MC_DRV_ERR_UNKNOWN_SESSION = 8;    /// The specified session is unknown
    public static final int MC_DRV_ERR_INVALID_OPERATION = 9;    /// The specified operation is not allowed
    public static final int MC_DRV_ERR_INVALID_RESPONSE = 10;    /// The response header from the MC is invalid
    public static final int MC_DRV_ERR_TIMEOUT = 11;            /// Function call timed out
    public static final int MC_DRV_ERR_NO_FREE_MEMORY = 12;    /// Can not allocate additional memory
    public static final int MC_DRV_ERR_FREE_MEMORY_FAILED = 13;    /// Could not free memory
    public static final int MC_DRV_ERR_SESSION_PENDING = 14;    /// Session is still running
    public static final int MC_DRV_ERR_DAEMON_UNREACHABLE = 15;/// connection to MobiCore cannot be established
    public static final int MC_DRV_ERR_INVALID_DEVICE_FILE = 16;/// The device file of the kernel module could not be opened
    public static final int MC_DRV_ERR_INVALID_PARAMETER = 17;    /// Invalid parameter
    public static final int MC_DRV_ERR_KERNEL_MODULE = 18;        /// Error creating a session from a kernel module driver.
    public static final int MC_DRV_ERR_BULK_MAPPING = 19;        /// Error mapping additional bulk memory
    public static final int MC_DRV_ERR_BULK_UNMAPPING = 20;    /// Error unmapping bulk memory
    public static final int MC_DRV_INFO_NOTIFICATION = 21;        /// Notification received, exit code available
    public static final int MC_DRV_ERR_NQ_FAILED = 22;            /// Could not enqueue world switch
    /**
     * daemon refused to start
     */
    public static final int MC_DRV_ERR_DAEMON_VERSION = 23;
    public static final int MC_DRV_ERR_CONTAINER_VERSION = 24;    /// The Container version is not supported
    public static final int MC_DRV_ERR_WRONG_PUBLIC_KEY = 25;    /// The content of SOC specific hash is wrong.
    public static final int MC_DRV_ERR_CONTAINER_TYPE_MISMATCH = 26;    /// Wrong container type(s)
    public static final int MC_DRV_ERR_CONTAINER_LOCKED = 27;    /// Container is locked (or not activated)
    public static final int MC_DRV_ERR_SP_NO_CHILD = 28;        /// No allowed SPs under this container
    public static final int MC_DRV_ERR_TL_NO_CHILD = 29;        /// No allowed TLs under this container
    /**
     * No constant takes the value 30.
     */
    public static final int MC_DRV_ERR_UNWRAP_SP_FAILED = 31;
    public static final int MC_DRV_ERR_UNWRAP_TRUSTLET_FAILED = 32;
    public static final int MC_DRV_ERR_TA_HEADER_ERROR = 33;
    public static final int MC_DRV_ERR_TA_ATTESTATION_ERROR = 34;
    /**
     * From here to the end of this block, every value repeats an earlier code. For example, 15 is
     * shared by DAEMON_UNREACHABLE and several socket and MCP names. A returned code therefore
     * cannot tell these names apart, and a switch cannot hold a case label for each name because
     * Java rejects duplicate labels.
     */
    public static final int MC_DRV_ERR_DAEMON_MCI_ERROR = 15;
    public static final int MC_DRV_ERR_INVALID_LENGTH = 12;
    public static final int MC_DRV_ERR_TCI_TOO_BIG = 17;
    public static final int MC_DRV_ERR_SOCKET_WRITE = 15;
    public static final int MC_DRV_ERR_SOCKET_READ = 15;
    public static final int MC_DRV_ERR_SOCKET_LENGTH = 15;
    public static final int MC_DRV_ERR_NULL_POINTER = 17;
    public static final int MC_DRV_ERR_DAEMON_SOCKET = 15;
    public static final int MC_DRV_ERR_SOCKET_CONNECT = 15;
    public static final int MC_DRV_ERR_WSM_NOT_FOUND = 17;
    public static final int MC_DRV_ERR_BUFFER_ALREADY_MAPPED = 19;
    public static final int MC_DRV_ERR_BLK_BUFF_NOT_FOUND = 20;
    public static final int MC_DRV_ERR_MCP_ERROR = 15;
    public static final int MC_DRV_ERR_TCI_GREATER_THAN_WSM = 17;
    public static final int MC_DRV_ERR_DEVICE_ALREADY_OPEN = 9;
    public static final int MC_DRV_ERR_DEVICE_FILE_OPEN = 16;
    public static final int MC_DRV_ERR_TRUSTLET_NOT_FOUND = 16;
    public static final int MC_DRV_ERR_TRUSTED_APPLICATION_NOT_FOUND = 16;
    public static final int MC_DRV_ERR_KMOD_NOT_OPEN = 12;
    public static final int MC_DRV_ERR_DAEMON_UNKNOWN_SESSION = 8;
    public static final int MC_DRV_ERR_DAEMON_DEVICE_NOT_OPEN = 33;
    public static final int MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND = 17;
    public static final int MC_DRV_ERR_DAEMON_KMOD_ERROR = 15;

    // RootPA Trusted App result code

    public final static int RET_OK                         = 0;    // RESULT_SUCCESS - successful
    /**
     * Trusted app codes sit just above 4096 and are listed out of numeric order. They cover 4099
     * to 4112, except 4103 to 4106.
     */
    public final static int RET_ERR_CRYPTO                 = 4101;
    public final static int RET_ERR_MAP                    = 4099;
    public final static int RET_ERR_UNMAP                  = 4100;
    public final static int RET_ERR_INVALID_BUFFERS        = 4102;

    public final static int RET_ERR_INIT                   = 4109;
    public final static int RET_ERR_CIPHER_INIT            = 4111;
    public final static int RET_ERR_IV_INIT                = 4112;

    public final static int RET_ERR_COMMON_INVALID_PARAM      = 4110;
    public final static int RET_ERR_COMMON_INVALID_OFFSET     = 4107;
    public final static int RET_ERR_COMMON_INVALID_LENGTH     = 4108;
    /**
     * RET_CUSTOM_START is 4096, so RET_ERR_TRUSTLET_EXECUTE is 4113, one past RET_ERR_IV_INIT.
     */
    public final static int RET_CUSTOM_START	= RET_OK + 4096;
    public final static int RET_ERR_TRUSTLET_EXECUTE    	= RET_CUSTOM_START + 17;

    /*
     * TA ERROR
     */
    public final static int TA_ERR_NOT_HAVE_DEV_MOBICORE = 257;
    /**
     * The TA codes count up by one from 257 to 267. They stay clear of both the driver codes and
     * the 4096-based codes.
     */
    public final static int TA_ERR_NOT_HAVE_DEV_MOBICORE_USER = 258;
    public final static int TA_ERR_NOT_HAVE_MCREGISTRY = 259;
    public final static int TA_ERR_NOT_PERMISSION_MCREGISTRY = 260;
    public final static int TA_ERR_NOT_HAVE_SYSREGISTRY = 261;
    public final static int TA_ERR_NOT_PERMISSION_SYSREGISTRY = 262;
    public final static int TA_ERR_NOT_ROOT_KEY = 263;
    public final static int TA_ERR_NOT_SUPPORT_TUI = 264;
    public final static int TA_ERR_FAILED_PROVISIONING = 265;
    public final static int TA_ERR_RECOVERABLE_PROVISIONING = 266;

    public final static int TA_ERR_DECRYPT = 267;



    /***
     * POSIX compliance
     *
     * @param err errno
     */
    public static int MAKE_MC_DRV_KMOD_WITH_ERRNO(int err) {
        // Puts the kernel-module code 18 in the low half and the low 16 bits of err in the high
        // half. Example: errno 13 gives 18 | 13 << 16 = 0x000D0012 = 851986. When bit 15 of err is
        // set, the result is negative.
        return ((18) | (err & 0xFFFF) << 16);
    }

    public static int MAKE_MC_DRV_MCP_ERROR(int err) {
        // Puts 15 in the low byte and the low 20 bits of err in bits 8 to 27, so the result is
        // never negative. Example: err 2 gives 15 | 2 << 8 = 0x20F = 527.
        return ((15) | (err & 0xFFFFF) << 8);
    }


}
