package sim;

import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-ins for the TrustZone provisioning servers, on 127.0.0.1:
 * the Service Enabler (se.cgbe[-test].talnobex.com, /service-enabler/enrollment/{suid}: POST answers
 * 204 for an enrolled device and 404 for another; DELETE drops the device's containers, 204 with a
 * Link to post the container report to, or 404 when it has none) and the Service Manager
 * (tzsm.example, /service-manager/secure/pullv1/: checkdevice answers the model's support, request
 * runs a job of CMP commands, with the trustlet and the personalization data, for the device
 * information it gets, checks each CMP response and ends with CLOSE, or FAILURE on a bad one; and
 * records what is posted to the service provider's registration under /service-provider/).
 * The SE is reached over HTTPS (LoopbackHttps); the SM over HTTP.
 */
public class TzServers {
    public static final String SM_HOST = "tzsm.example";
    public static final String[] SE_HOSTS = { "se.cgbe.talnobex.com", "se.cgbe-test.talnobex.com" };
    public static final String NS = "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning";

    /** Hex SUIDs the SE knows; those with containers on the SE side. */
    public final Set<String> enrolled = new HashSet<>();
    public final Set<String> withContainers = new HashSet<>();
    public final List<String> containerReports = new ArrayList<>();
    /** Models the SM reports as not supporting TrustZone. */
    public final Set<String> unsupportedModels = new HashSet<>();
    /** Jobs by id: the steps still to send and the command whose response is awaited. */
    public final Map<String, Job> jobs = new HashMap<>();
    public final List<String> finishedJobs = new ArrayList<>();
    /** The JSON posted to the service provider's key and subscriber registration (https://tzsm.example/service-provider/...). */
    public final List<String> providerPosts = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static class Job {
        public final List<String[]> steps = new ArrayList<>();
        public int awaited = -1;
    }

    public TzServers start() throws IOException {
        servers.add(StubServer.start(SM_HOST, this::sm));
        for (String host : SE_HOSTS) {
            HttpServer se = StubServer.start(host, this::se);
            servers.add(se);
            LoopbackHttps.route(host, se.getAddress().getPort());
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private static void reply(HttpExchange ex, int code, String body, String... headers) throws IOException {
        for (int i = 0; i + 1 < headers.length; i += 2) {
            ex.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private synchronized void se(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String suid = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.contains("/report/")) {
            containerReports.add(suid + ":" + body);
            reply(ex, 204, null);
        } else if (ex.getRequestMethod().equals("POST")) {
            reply(ex, enrolled.contains(suid) ? 204 : 404, null);
        } else if (ex.getRequestMethod().equals("DELETE")) {
            if (!enrolled.contains(suid)) {
                reply(ex, 404, null);
            } else if (withContainers.remove(suid)) {
                String host = ex.getRequestHeaders().getFirst("Host");
                reply(ex, 204, null, "Link", "<https://" + host + "/service-enabler/report/" + suid + ">");
            } else {
                reply(ex, 204, null);
            }
        } else {
            reply(ex, 405, null);
        }
    }

    private void sm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getPath().startsWith("/service-provider/")) {
            synchronized (this) {
                providerPosts.add(body);
            }
            reply(ex, 200, "{\"result\":\"0000\"}", "Content-Type", "application/json");
            return;
        }
        String answer = ex.getRequestURI().getPath().endsWith("/checkdevice") ? checkDevice(body) : request(body);
        reply(ex, 200, answer, "Content-Type", "application/xml");
    }

    private String checkDevice(String body) {
        String model = tag(body, "ModelNo");
        boolean tz = model != null && !unsupportedModels.contains(model);
        return "<Response><ModelName>" + model + "</ModelName><ModelNo>" + model + "</ModelNo><TzSupport>"
                + (tz ? "Y" : "N") + "</TzSupport><TuiSupport>N</TuiSupport></Response>";
    }

    private synchronized String request(String body) {
        String jobId = tag(body, "JobId");
        if (jobId == null) {
            jobId = "job-" + (jobs.size() + finishedJobs.size() + 1);
            Job job = plan(body);
            if (job == null) {
                return response(jobId, "FAILURE", "");
            }
            jobs.put(jobId, job);
        }
        Job job = jobs.get(jobId);
        if (job == null) {
            return response(jobId, "FAILURE", "");
        }
        if (job.awaited >= 0) {
            String cmp = tag(body, "CmpResponse");
            CmpResponse r = cmp == null ? null : new CmpResponse(Base64.getDecoder().decode(cmp));
            if (r == null || r.responseId() != (job.awaited | 0x80000000) || r.returnCode() != 0) {
                jobs.remove(jobId);
                return response(jobId, "FAILURE", "");
            }
        }
        if (job.steps.isEmpty()) {
            jobs.remove(jobId);
            finishedJobs.add(jobId);
            return response(jobId, "CLOSE", "");
        }
        String[] step = job.steps.remove(0);
        job.awaited = new CmpCommand(Base64.getDecoder().decode(step[0])).commandId();
        return response(jobId, job.steps.isEmpty() ? "CLOSE" : "COMMANDS_FOLLOWING",
                "<Commands><CmpCommand>" + step[0] + "</CmpCommand>" + step[1] + "</Commands>");
    }

    private static String response(String jobId, String code, String commands) {
        return "<Response xmlns=\"" + NS + "\" version=\"1\"><ResponseHeader><JobId>" + jobId + "</JobId><CommandCode>"
                + code + "</CommandCode></ResponseHeader>" + commands + "</Response>";
    }

    /** The steps of a job for the device information: install the named trustlet, or remove the listed ones. */
    private Job plan(String body) {
        String code = tag(body, "RequestCode");
        String suid = tag(body, "SUID");
        String spidText = tag(body, "SPID");
        if (code == null || suid == null || spidText == null) {
            return null;
        }
        int spid = Integer.parseInt(spidText.trim());
        String uuid = tag(body, "UUID");
        Job job = new Job();
        job.steps.add(new String[] { cmp(RootPaService.BEGIN_SP_AUTH, spid, null, null), "" });
        Matcher sp = Pattern.compile("<SPContainer state=\"([A-Z_]+)\"").matcher(body);
        if (sp.find() && sp.group(1).equals("REGISTERED")) {
            job.steps.add(new String[] { cmp(RootPaService.SP_CONT_ACTIVATE, spid, null, null), "" });
        }
        if (code.equals("REQUEST_PACKAGE_UNINSTALLATION")) {
            Matcher tl = Pattern.compile("<TltCont uuid=\"([0-9a-fA-F-]+)\"").matcher(body);
            while (tl.find()) {
                job.steps.add(new String[] { cmp(RootPaService.TLT_CONT_UNREGISTER, spid, tl.group(1).replace("-", ""), null), "" });
            }
            return job;
        }
        if (uuid == null || uuid.length() != 32) {
            return null;
        }
        if (!body.replace("-", "").toLowerCase().contains("uuid=\"" + uuid.toLowerCase() + "\"")) {
            String ta = Base64.getEncoder().encodeToString(ShadowTAClient.image(uuid, OtpApplet.AID));
            job.steps.add(new String[] { cmp(RootPaService.TLT_CONT_REGISTER_ACTIVATE, spid, uuid, null),
                    "<Trustlet><UUID>" + uuid + "</UUID><Version>1</Version><Binary>" + ta + "</Binary></Trustlet>" });
        }
        byte[] perso = sha256(suid + uuid);
        String so = Base64.getEncoder().encodeToString(perso);
        job.steps.add(new String[] { cmp(RootPaService.TLT_CONT_PERSONALIZE, spid, uuid, perso),
                "<PersoData><UUID>" + uuid + "</UUID><PID>" + spid + "</PID><SecureObject>" + so + "</SecureObject></PersoData>" });
        return job;
    }

    private static String cmp(int id, int spid, String uuid, byte[] data) {
        int length = uuid == null ? 12 : 28 + (data == null ? 0 : data.length);
        CmpCommand command = new CmpCommand(new byte[length]);
        command.setInt(0, id);
        command.setInt(4, length);
        command.setInt(8, spid);
        if (uuid != null) {
            System.arraycopy(SecureElement.BinaryHex.parse(uuid), 0, command.toByteArray(), 12, 16);
        }
        if (data != null) {
            System.arraycopy(data, 0, command.toByteArray(), 28, data.length);
        }
        return Base64.getEncoder().encodeToString(command.toByteArray());
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
