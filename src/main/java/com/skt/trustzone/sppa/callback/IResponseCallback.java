/*
 * Delivers a raw response stream on success, or the stream with an error code.
 */
package com.skt.trustzone.sppa.callback;

import java.io.InputStream;

public interface IResponseCallback {
    void OnResponse(InputStream inputStream);
    void OnError(InputStream inputStream, int error_code);
}
