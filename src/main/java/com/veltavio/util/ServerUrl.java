package com.veltavio.util;

/**
 * The setting that points a fixed server URL at another machine: the system property
 * "sop.host.&lt;host name&gt;" (for example sop.host.otp-server.example=http://127.0.0.1:8080) replaces
 * the scheme, host and port of every URL of that host. Without it the URL is used as written.
 */
public class ServerUrl {
    public static final String PREFIX = "sop.host.";

    public static String of(String url) {
        int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && "/:?".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String base = System.getProperty(PREFIX + url.substring(start, end));
        if (base == null) {
            return url;
        }
        int path = url.indexOf('/', end);
        int query = url.indexOf('?', end);
        int rest = path < 0 ? (query < 0 ? url.length() : query) : (query < 0 ? path : Math.min(path, query));
        return base + url.substring(rest);
    }
}
