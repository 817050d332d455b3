/*
 * Shared constants for talking to the service: intent extra keys, four-digit result code strings,
 * integer API codes, two mandatory-check byte values, a site code, service status ints, and the
 * package and service class names.
 */
package com.veltavio.smartonepass;

public class SOPServiceIntents
{
    /**
     * Keys under which A2A values such as the OTP, serial number, modulus and signature are
     * stored; each is a lowercase string starting with "extra_".
     */
    public static final class A2aExtraKey {
        public static final String A2A_EXTRA_E_PARA = "extra_e_para";
        public static final String A2A_EXTRA_ISSUE_DATE = "extra_issue_date";
        public static final String A2A_EXTRA_MANDATORY = "extra_mandatory";
        public static final String A2A_EXTRA_MEDIA_TYPE = "extra_media_type";
        public static final String A2A_EXTRA_MODULUS = "extra_modulus";
        public static final String A2A_EXTRA_ONE_TIME_MODULUS = "extra_one_time_modulus";
        public static final String A2A_EXTRA_OTP = "extra_otp";
        public static final String A2A_EXTRA_OTP_KEY = "extra_otp_key";
        public static final String A2A_EXTRA_PACKAGES = "extra_packages";
        public static final String A2A_EXTRA_PARA = "extra_para";
        public static final String A2A_EXTRA_SERIAL_NUMBER = "extra_serial_number";
        public static final String A2A_EXTRA_SIGNATURE = "extra_signature";
        public static final String A2A_EXTRA_SITE_CODE = "extra_site_code";

    }

    /**
     * Result codes are strings, so they are compared as text: "0000" means success and every
     * failure code starts with "9". "9014" is the code DissueCallback records when its command
     * fails.
     */
    public static final class A2aResultCode {
        public static final String A2A_RESULT_CODE_FAIL = "9000";
        public static final String A2A_RESULT_CODE_SUCCESS = "0000";
        public static final String ERROR_GET_AUTH_APP_VERSION_FAILED = "9009";
        public static final String ERROR_INVALID_API_CODE = "9013";
        public static final String ERROR_JSON_DATA_OPERATION_FAILED = "9011";
        public static final String ERROR_LIBRARY_TASK = "9014";
        public static final String ERROR_MEDIA_NOT_AVAILABLE_YET = "9008";
        public static final String ERROR_NEED_AGENT_UPDATE = "9017";
        public static final String ERROR_NEED_MANDATOR_APP_INSTALL = "9006";
        public static final String ERROR_NEED_VERSION_UPDATE = "9005";
        public static final String ERROR_NOT_EXIST_AVAILABLE_MEDIA = "9010";
        public static final String ERROR_NOT_SUPPORT_USIM = "9016";
        public static final String ERROR_REMOTE_EXCEPTION = "9001";
        public static final String ERROR_REQUEST_PERMISSION_DENIED = "9003";
        public static final String ERROR_SEIO_AGENT_NOT_INSTALLED = "9007";
        public static final String ERROR_SERVICE_PROCESS_NOT_FINISH = "9002";
        public static final String ERROR_SMART_PASS_NOT_INSTALLED = "9015";
        public static final String ERROR_TRANSACTION_FAILED = "9004";
        public static final String ERROR_UNKNOWN = "9999";
        public static final String ERROR_UNKNOWN_MEDIA_SUPPORT_RESULT = "9012";

    }

    /**
     * Command numbers grouped by thousands: the 1000 range for condition and media checks, 2000
     * for the serial number, the 3000 range for issuing and dissuing OTPs, and the 4000 range for
     * generating DS OTPs for login, transfer and dissue.
     */
    public static final class ApiCode {
        public static final int API_CHECK_MANDATORY_CONDITION = 1000;
        public static final int API_DISSUE_OTP = 3001;
        public static final int API_GENERATE_DS_OTP_DISSUE = 4003;
        public static final int API_GENERATE_DS_OTP_LOGIN = 4001;
        public static final int API_GENERATE_DS_OTP_TRANSFER = 4002;
        public static final int API_GET_MEDIA_CODE = 1001;
        public static final int API_GET_SERIAL_NUM = 2000;
        public static final int API_ISSUE_OTP = 3000;
    }

    /**
     * Single-byte values: 0x30 for a check of mandatory items only and 0x31 for a check of all
     * items.
     */
    public static final class MandatoryType {
        public static final byte CHECK_ALL = 0x31;
        public static final byte CHECK_MANDATORY = 0x30;

    }

    public static final class SiteCode {
        public static final String SITE_CODE_KB = "04";

    }
    /**
     * Status ints in two bands: 100 and 101 for ready and ok, 200 for error.
     */
    public static final int SERVICE_ERROR = 200;
    public static final int SERVICE_OK = 101;
    public static final int SERVICE_READY = 100;
    /**
     * The package name matches this source package, and SMART_PASS_SERVICE is the fully qualified
     * SOPService class name.
     */
    public static final String SMART_PASS_PACKAGE_NAME = "com.veltavio.smartonepass";
    public static final String SMART_PASS_SERVICE = "com.veltavio.smartonepass.SOPService";
    public static final String version = "1.0.0";

    public SOPServiceIntents() {
        super();
    }

}
