package sim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veltavio.secure.util.TDESUtils;
import com.veltavio.secure.util.TripleDesAt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for SKT's servers on core.usp.sktelecom.com, on 127.0.0.1: the USP (SEMS) server with
 * the NRMS package rights (/v1/usp/...), the OTA server (/v1/ota/session, /v1/ota/result) and the
 * USIM availability check (GET /v1/usp/devices/{mdn}/available). It works on the simulated card:
 * an OTA session first reads EF ICCID through the client and refuses a card that is not the one
 * named ("933"), then installs, deletes, locks (parks), unlocks, blocks applets, registers them in
 * the PPSE and writes or clears Mobile Touch memberships; the life cycles it reports follow them.
 */
public class SktServer {
    public static final String HOST = "core.usp.sktelecom.com";
    public static final String[] ICCID_SCRIPT = { "00A4000C022FE2", "00B000000A" };

    /** The subscriber of the card: MDN, resident number; and the client keys of the app. */
    public String mdn, jumin, appKey, clientKey1, clientKey2;
    /** Package name to rights {st_id, components[{comp_id,pkg_name}], aids[], partners[{applet_id,partner_id}]}. */
    public final Map<String, JSONObject> rights = new HashMap<>();
    /** Life cycle per AID that the server has recorded; applets locked or blocked are parked here. */
    private final Map<String, String> lifeCycles = new HashMap<>();
    private final Map<String, Applet> parked = new HashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private int sessionCount;
    private HttpServer server;

    public SktServer start() throws IOException {
        server = StubServer.start(HOST, this::handle);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Grants a package the components (each with the package name), AIDs and "MBS:partner" partners. */
    public void grant(String pkgName, String stId, String[] components, String[] aids, String[] partners) throws Exception {
        JSONObject r = new JSONObject().put("st_id", stId);
        JSONArray list = new JSONArray();
        for (String comp : components) {
            list.put(new JSONObject().put("comp_id", comp).put("pkg_name", pkgName));
        }
        r.put("components", list).put("aids", new JSONArray(aids));
        list = new JSONArray();
        for (String partner : partners) {
            String[] p = partner.split(":");
            list.put(new JSONObject().put("applet_id", p[0]).put("partner_id", p[1]));
        }
        rights.put(pkgName, r.put("partners", list));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.endsWith("/available")) {
                answer = available(exchange, path);
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(text);
                answer = ok(path.startsWith("/v1/ota/") ? ota(path, request) : usp(path, request));
            }
        } catch (Refused e) {
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            answer = error("999", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private JSONObject usp(String path, JSONObject q) throws Exception {
        String aid = q.optString("aid").toUpperCase();
        switch (path) {
            case "/v1/usp/nrms/rights": {
                JSONObject r = rights.get(q.optString("pkg_name"));
                if (r == null || !r.getString("st_id").equals(q.optString("st_id"))) {
                    throw new Refused("401", "no rights for " + q.optString("pkg_name"));
                }
                return r;
            }
            case "/v1/usp/applet/lifecycle":
                return new JSONObject().put("applet_life_cycle", lifeCycle(aid));
            case "/v1/usp/applet/version":
            case "/v1/usp/applet/capversion":
                return new JSONObject().put("installable_version", "100")
                        .put("installed_version", "INSTALLED".equals(lifeCycle(aid)) ? "100" : "");
            case "/v1/usp/applet/info":
                return new JSONObject().put("aid", aid).put("name", aid).put("version", "100").put("applet_life_cycle", lifeCycle(aid));
            case "/v1/usp/applet/secondperso":
                if (!"INSTALLED".equals(lifeCycle(aid))) {
                    throw new Refused("404", "applet not installed");
                }
                return new JSONObject();
            case "/v1/usp/usim/info": {
                String iccid = UsimFiles.iccid();
                if (iccid == null || !iccid.substring(6, 11).equals(q.optString("card_id"))) {
                    throw new Refused("404", "unknown card");
                }
                JSONArray applets = new JSONArray();
                for (Map.Entry<String, String> e : lifeCycles.entrySet()) {
                    applets.put(e.getKey() + ":" + e.getValue());
                }
                return new JSONObject().put("card_id", q.optString("card_id")).put("card_type", "USIM").put("applets", applets);
            }
            case "/v1/usp/telco/auth":
                return new JSONObject().put("auth_yn", q.optString("jumin").equals(jumin) ? "Y" : "N").put("auth_code", "000");
            default:
                throw new Refused("404", "no such api " + path);
        }
    }

    /** What the card holds for this AID: the recorded state of a parked or deleted applet, INSTALLED, or NONE. */
    private String lifeCycle(String aid) {
        if (SecureElement.get().isInstalled(SecureElement.BinaryHex.parse(aid))) {
            return "INSTALLED";
        }
        return lifeCycles.getOrDefault(aid, "NONE");
    }

    private JSONObject ota(String path, JSONObject q) throws Exception {
        if (path.equals("/v1/ota/session")) {
            String tid = "T" + (1000 + sessionCount++);
            sessions.put(tid, q);
            return new JSONObject().put("tid", tid).put("script", new JSONArray(ICCID_SCRIPT));
        }
        JSONObject session = sessions.remove(q.optString("tid"));
        if (session == null) {
            throw new Refused("404", "no such session");
        }
        JSONArray answers = q.getJSONArray("answers");
        String read = answers.length() < 2 ? "" : answers.getString(1);
        if (!read.endsWith("9000") || !session.optString("iccid").equals(UsimFiles.iccid())) {
            throw new Refused("933", "card not supported");
        }
        return new JSONObject().put("result", apply(session) ? "SUCCESS" : "FAIL");
    }

    /** Carries out the session's operation on the simulated card. */
    private boolean apply(JSONObject s) throws Exception {
        SecureElement se = SecureElement.get();
        String aid = s.getString("aid").toUpperCase();
        byte[] aidBytes = SecureElement.BinaryHex.parse(aid);
        JSONObject membership = s.optJSONObject("membership");
        if (membership != null) {
            Applet touch = se.applet(aidBytes);
            if (!(touch instanceof UsimFiles)) {
                return false;
            }
            int partner = Integer.parseInt(membership.getString("ptcode"), 16);
            byte[] body = new byte[0];
            if ("INSTALL".equals(s.getString("op"))) {
                body = new byte[44];
                body[0] = (byte) partner;
                body[1] = 0x00;
                text(body, 2, 10, membership.getString("fsercode"));
                text(body, 12, 32, membership.getString("trackinfo"));
            }
            return ((UsimFiles) touch).writeRecord(UsimFiles.SFI_MEMBERSHIP, partner, body);
        }
        UsimFiles ppse = (UsimFiles) se.applet(UsimFiles.PPSE_AID);
        switch (s.getString("op")) {
            case "INSTALL":
                if (se.isInstalled(aidBytes) || parked.containsKey(aid)) {
                    return false;
                }
                se.install(aidBytes, aid.equals(SecureElement.BinaryHex.of(OtpApplet.AID)) ? new OtpApplet() : new UsimFiles(UsimFiles.PLAIN));
                lifeCycles.put(aid, "INSTALLED");
                return true;
            case "DELETE":
                if (!se.isInstalled(aidBytes) && parked.remove(aid) == null) {
                    return false;
                }
                se.delete(aidBytes);
                ppse.unregister(aid);
                lifeCycles.put(aid, "DELETED");
                return true;
            case "LOCK":
            case "BLOCKING":
                if (!se.isInstalled(aidBytes)) {
                    return false;
                }
                parked.put(aid, se.applet(aidBytes));
                se.delete(aidBytes);
                if (s.getString("op").equals("BLOCKING")) {
                    ppse.unregister(aid);
                }
                lifeCycles.put(aid, s.getString("op").equals("LOCK") ? "LOCKED" : "BLOCKED");
                return true;
            case "UNLOCK":
            case "ENABLE":
                if (se.isInstalled(aidBytes)) {
                    return s.getString("op").equals("ENABLE");
                }
                if (!parked.containsKey(aid)) {
                    return false;
                }
                se.install(aidBytes, parked.remove(aid));
                lifeCycles.put(aid, "INSTALLED");
                return true;
            case "SETPPSE":
                return se.isInstalled(aidBytes) && ppse.register(aid);
            default:
                return false;
        }
    }

    private static void text(byte[] out, int offset, int length, String value) {
        byte[] b = value.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < length; i++) {
            out[offset + i] = i < b.length ? b[i] : (byte) ' ';
        }
    }

    /** The availability check: the project key, the subscriber's MDN enciphered with the client keys, the nopAgent of that client. */
    private JSONObject available(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        if (!appKey.equals(exchange.getRequestHeaders().getFirst("TDCProjectkey"))) {
            throw new Refused("401", "unknown project key");
        }
        String[] nop = query.getOrDefault("nopAgent", "").split(";");
        if (nop.length != 5 || !nop[0].equals("SERVER") || !nop[3].equals("NFC_AUTH")) {
            throw new Refused("400", "bad nopAgent");
        }
        String cipher = path.substring("/v1/usp/devices/".length(), path.length() - "/available".length());
        String plain = new String(TDESUtils.Decode(TripleDesAt.key(clientKey1, clientKey2), SecureElement.BinaryHex.parse(cipher)), StandardCharsets.UTF_8);
        boolean yes = plain.equals(mdn) && query.getOrDefault("aid", "").equalsIgnoreCase(SecureElement.BinaryHex.of(OtpApplet.AID));
        return ok(new JSONObject().put("result_yn", yes ? "Y" : "N"));
    }

    private static JSONObject ok(JSONObject body) throws Exception {
        return new JSONObject().put("header", new JSONObject().put("result_code", "000").put("result_msg", "OK")).put("body", body);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject().put("result_code", code).put("result_msg", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
