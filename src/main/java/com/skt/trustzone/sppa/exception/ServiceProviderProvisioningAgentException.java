/*
 * Carries a numeric error code alongside a SecureException message. The one-argument constructor
 * builds the message from the code, so code 7 gives "SpPaException error: 7", and GetErrorCode
 * returns the stored code.
 */
package com.skt.trustzone.sppa.exception;

import com.veltavio.secure.exception.SecureException;

public class ServiceProviderProvisioningAgentException extends SecureException {
    public static final long serialVersionUID = 2511176071329380890L;

    public int only_daemon_error_code = 0;

    public ServiceProviderProvisioningAgentException(int only_daemon_error_code, String message) {
        super(message);

        this.only_daemon_error_code = only_daemon_error_code;
    }

    public ServiceProviderProvisioningAgentException(int only_daemon_error_code) {
        this(only_daemon_error_code, "SpPaException error: " + only_daemon_error_code);
    }

    public int GetErrorCode() {
        return only_daemon_error_code;
    }
}
