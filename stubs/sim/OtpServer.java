/*
 * Serves both hosts through StubServer with one handler, which returns an HTML page for paths
 * under /mngr/m/tAuthApp and otherwise picks the api from the last path segment and parses the
 * body as JSON. A body that fails to parse, an exception, or an api equal to failingApi gives
 * result 9999, and an unknown api gives 1001. gen_srk sets a new JSESSIONID cookie with its SRK,
 * and version_check needs that cookie to compare the sent cert with MCert.certOf(appPackage, srk).
 * add_info accepts only serials that issueSerial created, which share the lock that answer holds.
 */
package sim;

import com.ATsolution.cert.MCert;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OTP server (otp-server.example, /app/<api>) and the auth page host
 * (op.otpportal.example), both on 127.0.0.1. It keeps what it gave out: the SRK of each session
 * (JSESSIONID cookie), the serials and one-time RSA keys it issued, the issues registered by
 * add_info and the error logs. version_check accepts only the certificate of the app's package over
 * the SRK of the same session. The fields below set up its answers.
 */
public class OtpServer {
    public static final String HOST = "otp-server.example";
    public static final String AUTH_HOST = "op.otpportal.example";

    public String appPackage = "com.veltavio.smartonepass";
    /** telAppYn: agent and auth app flags (0 none, 1 mandatory, 2 optional). */
    public String telAppYn = "11";
    /** appUdtCd: 00 none, 01 mandatory, 02 optional update. */
    public String appUdtCd = "00";
    public String tAuthAppYn = "Y";
    /** Media codes offered for every site, in priority order. */
    public List<String> mediaList = new ArrayList<>();
    /** An api that answers the inner system error 9999. */
    public String failingApi = null;

    public final Map<String, String> srkBySession = new HashMap<>();
    public final Map<String, KeyPair> issuedSerials = new LinkedHashMap<>();
    public final Map<String, String> registered = new LinkedHashMap<>();
    public final List<String> errorLogs = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private int serialCount = 0;

    public static OtpServer start() throws IOException {
        OtpServer server = new OtpServer();
        server.servers.add(StubServer.start(HOST, server::handle));
        server.servers.add(StubServer.start(AUTH_HOST, server::handle));
        return server;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    /** A new 15-character serial (612 + site + media + 9 digits) with its one-time RSA key. */
    public synchronized String issueSerial(String siteCode, String mediaCode) {
        String serial = String.format("612%s%s%09d", siteCode, mediaCode, ++serialCount);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            issuedSerials.put(serial, generator.generateKeyPair());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return serial;
    }

    /** The one-time modulus of an issued serial, 128 bytes unsigned big-endian. */
    public byte[] oneTimeModulus(String serial) {
        byte[] n = ((RSAPublicKey) issuedSerials.get(serial).getPublic()).getModulus().toByteArray();
        byte[] out = new byte[128];
        System.arraycopy(n, n.length - 128, out, 0, 128);
        return out;
    }

    public static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=UTF-8";
        if (path.startsWith("/mngr/m/tAuthApp")) {
            type = "text/html; charset=UTF-8";
            body = ("<html><body><p>T auth for media " + exchange.getRequestURI().getQuery()
                    + "</p><button onclick=\"AuthBridge.pageFinish()\">OK</button></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            String api = path.substring(path.lastIndexOf('/') + 1);
            JSONObject answer;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = api.equals(failingApi) ? result("9999") : answer(exchange, api, request);
            } catch (Exception e) {
                answer = result("9999");
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange, String api, JSONObject request) throws Exception {
        String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
        switch (api) {
            case "gen_srk": {
                session = "JSESSIONID=" + new BigInteger(64, random).toString(16);
                String srk = new BigInteger(128, random).toString(16);
                srkBySession.put(session, srk);
                exchange.getResponseHeaders().add("Set-Cookie", session + "; Path=/app");
                return result("0000").put("srk", srk).put("telAppYn", telAppYn);
            }
            case "version_check": {
                String srk = srkBySession.get(session);
                if (srk == null) {
                    return result("5086");
                }
                if (!MCert.certOf(appPackage, srk).equals(request.optString("cert"))) {
                    return result("5084");
                }
                return result("0000").put("appUdtCd", appUdtCd).put("tAuthAppYn", tAuthAppYn);
            }
            case "get_media_type": {
                if (request.optString("siteCd").isEmpty()) {
                    return result("1001");
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < mediaList.size(); i++) {
                    list.put(new JSONObject().put("mediaCd", mediaList.get(i)).put("mediaNm", "media " + mediaList.get(i)).put("priority", i + 1));
                }
                return result("0000").put("mediaList", list);
            }
            case "time_sync":
                return result("0000").put("datetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            case "add_info": {
                String serial = request.optString("sn");
                if (!issuedSerials.containsKey(serial)) {
                    return result("1001");
                }
                registered.put(serial, request.optString("regDt"));
                return result("0000");
            }
            case "err_log":
                errorLogs.add(request.optString("errCd") + " " + request.optString("errMsg"));
                return result("0000");
            default:
                return result("1001");
        }
    }

    private static String session(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim();
                }
            }
        }
        return null;
    }

    private static JSONObject result(String code) {
        try {
            return new JSONObject().put("resultCd", code).put("resultMsg", "0000".equals(code) ? "success" : "error " + code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
