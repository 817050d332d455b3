package com.skt.trustzone.sppa.request.constant;

/**
 * This is the definition of command code and response code.
 * 
 */
public enum RequestCode {

    /**
     * This is the command code which root pa request the installation a new package
     */
    REQUEST_PACKAGE_INSTALLATION,

    /**
     * This is the command code which root pa requests to uninstall an existed package
     */
    REQUEST_PACKAGE_UNINSTALLATION,

    /**
     * This is the command code which is used by request of CMP
     */
    REQUEST_PROVISIONING,

    /**
     * This is the command code to register trustlet
     */
    REGISTER_APPLICATION,

    /**
     * This is the command code to unregister trustlet
     */
    UNREGISTER_APPLICATION,

    /**
     * This is the response code when operation is successfully done
     */
    SUCCESS,

    /**
     * This is the response code when operation is failed.
     */
    ERROR

}
