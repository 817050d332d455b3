/*
 * Carries a server or transport error as a code plus a user-facing message. The constructor that
 * takes a Context and a code turns a server result code into a localized string resource through
 * resolveErrorMessage. The message-only constructor carries exception text and leaves the code
 * null. Most of the string constants are result codes that resolveErrorMessage maps to their own
 * message.
 */
package com.veltavio.smartonepass.network;

import android.content.Context;

import com.veltavio.smartonepass.R;

public class TransactionError {

    public static final String NET_ERROR_CHECK_SRK_FAIL = "5087";
    public static final String NET_ERROR_INQURY_SRK_FAIL = "5086";
    public static final String NET_ERROR_DEVICE_ROOTTING = "5085";
    public static final String NET_ERROR_APP_MODIFIED = "5084";
    public static final String NET_ERROR_VERSION_NOT_EXIST = "5083";
    public static final String NET_ERROR_GEN_SRK = "5082";
    public static final String NET_ERROR_DECRYPTION = "5081";
    public static final String NET_ERROR_APP_MODIFIED_CHECK = "5080";

    public static final String NET_ERROR_INNER_SYSTEM = "9999";
    public static final String NET_ERROR_UNEXPECTED = "8888";

    public static final String NET_ERROR_EXPIRATION = "2001";
    public static final String NET_ERROR_INVALID_QUERY = "1001";

    public String errorCode;
    public String errorMsg;

    public TransactionError() {
    }

    /**
     * Leaves errorCode null; TransactionManager uses this for transport and parsing failures, so
     * readers of getErrorCode must allow null.
     */
    public TransactionError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The code must be non-null because resolveErrorMessage calls equals on it.
     */
    public TransactionError(Context context, String errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = resolveErrorMessage(context, errorCode);
    }

    public TransactionError(String errorCode, String errorMsg) {
    }

    /**
     * Compares the code against each known constant in turn and returns the matching string
     * resource. Codes without a branch, including 5081 and 8888, get net_error_unknown, so the
     * 8888 sent for an unsuccessful HTTP response shows the generic message.
     */
    public final String resolveErrorMessage(Context context, String errorCode) {
        String msg;
        if (errorCode.equals(NET_ERROR_INVALID_QUERY)) {
            msg = context.getString(R.string.net_error_invalid_query);
        } else if (errorCode.equals(NET_ERROR_EXPIRATION)) {
            msg = context.getString(R.string.net_error_expiration);
        }
        /**
         * 시스템내부 오류
         */
        else if (errorCode.equals(NET_ERROR_INNER_SYSTEM)) {
            msg = context.getString(R.string.net_error_inner_system);
        } else if (errorCode.equals(NET_ERROR_APP_MODIFIED_CHECK)) {
            msg = context.getString(R.string.net_error_app_modified_check);
        } else if (errorCode.equals(NET_ERROR_GEN_SRK)) {
            msg = context.getString(R.string.net_error_gen_srk);
        } else if (errorCode.equals(NET_ERROR_VERSION_NOT_EXIST)) {
            msg = context.getString(R.string.net_error_version_not_exist);
        } else if (errorCode.equals(NET_ERROR_APP_MODIFIED)) {
            msg = context.getString(R.string.net_error_app_modified);
        } else if (errorCode.equals(NET_ERROR_DEVICE_ROOTTING)) {
            msg = context.getString(R.string.net_error_device_rootting);
        } else if (errorCode.equals(NET_ERROR_INQURY_SRK_FAIL)) {
            msg = context.getString(R.string.net_error_inqury_srk_fail);
        } else if (errorCode.equals(NET_ERROR_CHECK_SRK_FAIL)) {
            msg = context.getString(R.string.net_error_check_srk_fail);
        } else {
            msg = context.getString(R.string.net_error_unknown);
        }
        return msg;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
