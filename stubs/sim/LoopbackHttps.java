package sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.Proxy;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the TLS endpoint of a server whose certificate the code pins (the Service Enabler's
 * CA in ClientKey): in the DeviceRunner's sandbox, URL.openConnection() called from the
 * instrumented packages comes here; an https URL whose host and port the setting points at a
 * stand-in server on 127.0.0.1 (route) is carried over plain HTTP to that server, and the TLS
 * settings the code makes on the connection have nothing to check there. Every other URL opens as
 * usual.
 */
public class LoopbackHttps {
    private static final String PREFIX = "sim.https.";

    /** Points https://host at the stand-in server on this port (the setting sop.host.host). */
    public static void route(String host, int port) {
        System.setProperty("sop.host." + host, "https://127.0.0.1:" + port);
        System.setProperty(PREFIX + "127.0.0.1:" + port, "1");
    }

    public static URLConnection open(URL url) throws IOException {
        return open(url, null);
    }

    public static URLConnection open(URL url, Proxy proxy) throws IOException {
        if ("https".equals(url.getProtocol()) && System.getProperty(PREFIX + url.getHost() + ":" + url.getPort()) != null) {
            return new Loopback(url, (HttpURLConnection) new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection());
        }
        return proxy == null ? url.openConnection() : url.openConnection(proxy);
    }

    static class Loopback extends HttpsURLConnection {
        private final HttpURLConnection http;

        Loopback(URL url, HttpURLConnection http) {
            super(url);
            this.http = http;
        }

        @Override public void connect() throws IOException { http.connect(); }
        @Override public void disconnect() { http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public String getCipherSuite() { return "NONE"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { http.setRequestMethod(method); }
        @Override public String getRequestMethod() { return http.getRequestMethod(); }
        @Override public void setDoOutput(boolean out) { http.setDoOutput(out); }
        @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
        @Override public void setRequestProperty(String key, String value) { http.setRequestProperty(key, value); }
        @Override public OutputStream getOutputStream() throws IOException { return http.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
        @Override public String getHeaderField(String name) { return http.getHeaderField(name); }
        @Override public Map<String, java.util.List<String>> getHeaderFields() { return http.getHeaderFields(); }
    }
}
