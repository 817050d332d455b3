package sim;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Starts a stand-in server on 127.0.0.1 at a free port and points the fixed host of the code at it
 * through the setting of com.veltavio.util.ServerUrl (system property sop.host.&lt;host&gt;).
 */
public class StubServer {
    public static HttpServer start(String host, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("sop.host." + host, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
