/*
 * Implements IClient over one HttpURLConnection held in a field. Connect opens it with the method
 * and 30-second timeouts. Send sets the content type and writes the body. Receive hands out the
 * body stream only for a 2xx status, and Disconnect closes the connection. Calls must come in that
 * order, and Send or Receive without an open connection report failure instead of throwing.
 */
package com.veltavio.http.client.impl;

import com.veltavio.android.util.SPPALog;
import com.veltavio.http.client.IClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IClient over HttpURLConnection (HTTPS for https URLs). Only a 2xx answer is handed on.
 */
public class ClientHttps implements IClient {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    public static final int TIMEOUT = 30000;

    public String url;
    /**
     * Used when SetContentType is never called. Send copies whatever value is current onto the
     * request, so it must be changed before Send.
     */
    public String contentType = "application/xml; charset=utf-8";
    public HttpURLConnection connection = null;

    public ClientHttps(String url) {
        this.url = url;
    }

    @Override
    public boolean Connect(String method) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only non-GET requests may carry a body. Sending data on a GET connection fails in
            // Send with an IOException and returns false.
            connection.setDoOutput(!"GET".equals(method));
            return true;
        } catch (IOException e) {
            SPPALog.e("ClientHttps", "Error: connect " + url + " failed, " + e.getMessage());
            // Reset so that after a failed Connect, Send returns false and Receive returns null.
            connection = null;
            return false;
        }
    }

    @Override
    public void SetContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean Send(byte[] data) {
        if (connection == null) {
            return false;
        }
        try {
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // The request goes out when the status line is read, so a Send that is never followed
            // by a Receive still reaches the server.
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            SPPALog.e("ClientHttps", "Error: send to " + url + " failed, " + e.getMessage());
            return false;
        }
    }

    @Override
    public InputStream Receive(String url) {
        if (connection == null) {
            return null;
        }
        try {
            // The connection caches its status, so reading it again after Send does not repeat the
            // request.
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                SPPALog.e("ClientHttps", "Error: " + this.url + " answered " + code);
                return null;
            }
            // The stream belongs to the connection, and Disconnect closes it, so the caller must
            // read it first.
            return connection.getInputStream();
        } catch (IOException e) {
            SPPALog.e("ClientHttps", "Error: receive from " + this.url + " failed, " + e.getMessage());
            return null;
        }
    }

    @Override
    public void Disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the field makes later Send and Receive calls fail at once instead of using
            // a closed connection.
            connection = null;
        }
    }
}
