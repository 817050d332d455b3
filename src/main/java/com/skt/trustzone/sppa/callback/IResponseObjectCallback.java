/*
 * Delivers a parsed result object on success, or an error code with a message.
 */
package com.skt.trustzone.sppa.callback;

public interface IResponseObjectCallback {
    void OnResponse(Object obj);
    void OnError(int error_code, String error_message);
}
