/*
 * Runs one HTTP request on the AsyncTask thread pool and reports the result on the main thread.
 * The background step reads the agent's url, method, timeout and headers when it runs. It writes
 * the body as UTF-8 JSON when one is given and reads the whole answer into memory. onPostExecute
 * then wraps those bytes in a new stream for the callback. The choice between OnResponse and
 * OnError depends only on the status code, which stays -1 when no status arrived.
 */
package com.veltavio.http.client.agent;

import android.content.Context;
import android.os.AsyncTask;

import com.skt.trustzone.sppa.callback.IResponseCallback;
import com.veltavio.android.util.SPPALog;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one JSON request in the background and hands the answer's body to an IResponseCallback
 * on the main thread: OnResponse for a 2xx answer, OnError (body or null, HTTP code or -1) otherwise.
 */
public class JSONAgent {
    public Context context;
    public String url;
    public String method;
    public int timeout;
    /**
     * Insertion order is kept, and adding the same name again replaces its earlier value.
     */
    public Map<String, String> headers = new LinkedHashMap<String, String>();

    public JSONAgent(Context context, String url, String method, int timeout) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.timeout = timeout;
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    /** body: the JSON to send, or null for none. */
    public void Send(final JSONObject body, final IResponseCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            // -1 means no status was received, and it is the code OnError gets when connecting or
            // writing fails.
            int code = -1;
            byte[] answer = null;

            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    // This is set before the custom headers, so an Accept header from AddHeader
                    // replaces it.
                    connection.setRequestProperty("Accept", "application/json");
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        // This is set after the custom headers, so it replaces any Content-Type
                        // given through AddHeader. Without a body, no Content-Type is sent.
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // A non-2xx body comes from the error stream, which can be null. For example,
                    // a 404 with no body gives OnError(null, 404).
                    InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        for (int n; (n = in.read(chunk)) != -1; ) {
                            buffer.write(chunk, 0, n);
                        }
                        in.close();
                        answer = buffer.toByteArray();
                    }
                } catch (IOException e) {
                    SPPALog.e("JSONAgent", "Error: " + method + " " + url + " failed, " + e.getMessage());
                    // If a 2xx status arrives and reading the body then fails, the code becomes -1
                    // so the callback sees an error. A non-2xx status keeps its code. answer stays
                    // null in both cases, because it is assigned only after a full read.
                    if (code / 100 == 2) {
                        code = -1;
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The callback gets a stream over the buffered bytes, since the connection is
                // already closed by this point.
                InputStream in = answer == null ? null : new ByteArrayInputStream(answer);
                if (code / 100 == 2) {
                    callback.OnResponse(in);
                } else {
                    callback.OnError(in, code);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
