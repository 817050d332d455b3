package sim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.talnobex.asn1types.gp.AuthorizationTokenPayload;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.PackagedCommand;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.UnblockSDRequest;
import com.talnobex.asn1types.gp.authorizationtoken.personalization.StoreDataCmdsAuthorizationToken;
import com.talnobex.asn1types.gp.authorizationtokenpayload.personalization.StoreDataCmdsAuthorizationTokenPayload;
import com.talnobex.asn1types.gp.cmdreqpayload.personalization.StoreDataCmdsCmdReqPayload;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.storedata.PersonalizationStoreData;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent.StoreDataCmdsContainerContent;
import com.talnobex.asn1types.gp.cryptographicdata.UnblockSDResponseCryptoData;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.talnobex.PersonalizationBundle;
import com.velvefen.pcd.util.asn1.BERDecoder;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static sim.SecureElement.BinaryHex;

/**
 * Stand-in for the TAM server (OTAv2) of the TEE agent, host tam.cgbe.talnobex.com: enrollment
 * answers the unblock command for the L2 SD named in the request, bound to the device's SUID;
 * personalize (or enrollment with the TA UUID added) answers the StoreData commands that carry the TA's device data; log records the
 * activations. The SUID and SD in the path must match the ones in the posted TEE answer (else 403).
 */
public class TamServer implements HttpHandler {
    public static final String HOST = "tam.cgbe.talnobex.com";
    public final List<JSONObject> activations = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] p = path.substring(path.indexOf("/otav2/") + 7).split("/");
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = null;
            boolean permitted = true;
            if (p[0].equals("log")) {
                request.put("suid", p[1]);
                activations.add(request);
            } else if (p.length == 3) {
                UnblockSDRequest unblock = decode(request, UnblockSDRequest.class);
                permitted = checked(unblock.getContainerContent().getCmdRespPayload().getCryptoData().getUnblockSDResponseCryptoData(), p);
                answer = unblockCommand(BinaryHex.parse(p[1]), BinaryHex.parse(p[2]));
            } else {
                GetSdDefRespSecurityContainer definition = decode(request, GetSdDefRespSecurityContainer.class);
                permitted = checked(definition.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain()
                        .getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse()
                        .getCryptoData().getUnblockSDResponseCryptoData(), p);
                answer = personalization(BinaryHex.parse(p[1]), BinaryHex.parse(p[2]), BinaryHex.parse(p[3]));
            }
            if (!permitted) {
                send(exchange, 403, "");
            } else {
                send(exchange, 200, answer == null ? "" : new JSONObject()
                        .put("authorizationResponse", Base64.getEncoder().encodeToString(answer)).toString());
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e));
        }
    }

    private static boolean checked(UnblockSDResponseCryptoData data, String[] path) {
        return BinaryHex.of(data.getSuid().getUUID().uuid).equalsIgnoreCase(path[1])
                && BinaryHex.of(data.getSdUUID().uuid).equalsIgnoreCase(path[2]);
    }

    /** The unblock command of the SD, under a token bound to the device and to this very command. */
    static byte[] unblockCommand(byte[] suid, byte[] sd) {
        AuthorizationTokenPayload payload = new AuthorizationTokenPayload(new UUID(sd), Algorithm.TEE_ALG_SHA256, 3,
                new ConstraintTokenParamsDigest(new UnblockSD(sd)).getDigest(), Algorithm.TEE_ALG_AES_CBC_NOPAD,
                TEEOperationMode.TEE_MODE_DECRYPT, new ObjectId("tam".getBytes()), 1, new ConstraintDeviceId(suid));
        PackagedCommand command = new PackagedCommand();
        command.wrapAuthorizationTokenPayload(payload, 1, TaBundles.sha256(payload.toByteArray()), new UUID(sd),
                ContainerTypes.ADMIN_GENERIC_CONT_TYPE);
        return command.toByteArray();
    }

    /** One StoreData command that gives the TA its device data (derived from the SUID and the TA). */
    static byte[] personalization(byte[] suid, byte[] sd, byte[] ta) {
        byte[] data = TaBundles.sha256(suid, ta);
        PersonalizationStoreData storeData = new PersonalizationStoreData(new UUID(ta), data, new ObjectId("device".getBytes()));
        StoreDataCmdsAuthorizationTokenPayload payload = new StoreDataCmdsAuthorizationTokenPayload(new UUID(sd),
                Algorithm.TEE_TT_ALG_ECIES_P256, TEEOperationMode.TEE_MODE_DECRYPT, new ObjectId("device".getBytes()),
                data.length, new ConstraintTokenParamsDigest(storeData));
        StoreDataCmdsSecurityContainer container = new StoreDataCmdsSecurityContainer(1, new StoreDataCmdsContainerContent(1,
                new StoreDataCmdsCmdReqPayload(1, new StoreDataCmdsAuthorizationToken(payload,
                        TaBundles.sha256(payload.toByteArray())), storeData)));
        return new PersonalizationBundle(new ArrayList<>(Collections.singletonList(container))).toByteArray();
    }

    private static <T> T decode(JSONObject request, Class<T> type) throws Exception {
        byte[] der = Base64.getDecoder().decode(request.getString("otahandler-response"));
        return new BERDecoder(new ByteArrayInputStream(der)).readObject(type);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
