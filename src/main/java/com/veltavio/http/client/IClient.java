package com.veltavio.http.client;

import java.io.InputStream;

/**
 * One request/response exchange with a server: Connect opens a connection with the method,
 * Send writes the body, Receive returns the answer's body, Disconnect closes the connection.
 */
public interface IClient {
    boolean Connect(String method);

    void SetContentType(String contentType);

    boolean Send(byte[] data);

    /** The body of the answer to the last Send on this connection (url: none, the connection's own); null on failure. */
    InputStream Receive(String url);

    void Disconnect();
}
