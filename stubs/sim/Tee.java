/*
 * Runs the management commands of a GlobalPlatform TEE Management Framework in Java memory. Unlike
 * that framework, which checks the authorization token of each command, this stub never checks a
 * token signature. It reads the token only for UnblockSD (device id and command digest) and for
 * StoreData (command digest). Every other command runs on its decoded fields alone.
 */
package sim;

import com.talnobex.asn1types.gp.AuthorizationToken;
import com.talnobex.asn1types.gp.CmdRespPayload;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.SecureLayerAuditInfo;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.authorizationtoken.personalization.StoreDataCmdsAuthorizationToken;
import com.talnobex.asn1types.gp.cmdresppayload.getsddefresp.GetSdDefRespCmdRespPayload;
import com.talnobex.asn1types.gp.cmdresppayload.gettadefresp.GetTaDefRespCmdRespPayload;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.commands.storedata.PersonalizationStoreData;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.constants.WellKnownTALifecycleStates;
import com.talnobex.asn1types.gp.containercontent.getsddefresp.GetSdDefRespContainerContent;
import com.talnobex.asn1types.gp.containercontent.gettadefresp.GetTaDefRespContainerContent;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.cryptographicdata.UnblockSDResponseCryptoData;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.gettadefresp.GetTaDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.Protocols;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;
import com.talnobex.asn1types.gp.trustedapplication.TrustedApplication;
import com.talnobex.asn1types.gp.trustedapplication.Version;
import com.talnobex.asn1types.talnobex.private32.Private32AsByte;
import com.talnobex.asn1types.talnobex.private32.Private32AsSecurityContainer;
import com.talnobex.asn1types.talnobex.private32.Private32ContainerContent;
import com.talnobex.asn1types.talnobex.private32.Private32SecurityContainer;
import com.talnobex.components.thpagent.agent.InitializationResult;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.CommandResponsePayload;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.ContainerContent;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer;
import com.talnobex.teec4java.MemoryReference;
import com.talnobex.teec4java.NativeReturn;
import com.talnobex.teec4java.Parameter;
import com.talnobex.teec4java.Teec;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static sim.SecureElement.BinaryHex;

/**
 * Stand-in for the device's TEE (there is no TrustZone here), behind the shadows of the natives of
 * Teec, NativeWrapper and TAPClient: otainit; the GP client's context and session handles; the
 * security-domain TA (SDTA) that runs the DER management commands on the security domains and
 * trusted applications it keeps; and the trusted applications, whose commands go to their applet
 * on the simulated SecureElement. A TA's application file here is its 4-byte encoded version
 * followed by the AID of the applet it runs. In Software Protection (whitebox) mode the TA
 * 54750013000100010000000000000016 comes with the app itself and runs the OTP applet.
 */
public class Tee {
    public static final String SDTA = "603E1482A5C65582B919D3016A171FC5";
    public static final String ROOT_SD = "00000000000000000000000000000000";
    public static final String WHITEBOX_TA = "54750013000100010000000000000016";
    public static final long OK = 0, ACCESS_DENIED = 0xFFFF0001L, ACCESS_CONFLICT = 0xFFFF0003L,
            BAD_FORMAT = 0xFFFF0005L, BAD_STATE = 0xFFFF0007L, NOT_FOUND = 0xFFFF0008L, NOT_SUPPORTED = 0xFFFF000AL;

    /** Commands of the management framework that have no class in the app (the app only passes them on). */
    @ASN1Sequence
    @ASN1Tag(_class = ASN1Class.APPLICATION, value = 66)
    public static class UninstallTA extends ASN1Encodable {
        public UUID ta;
    }

    @ASN1Sequence
    @ASN1Tag(_class = ASN1Class.APPLICATION, value = 68)
    public static class LockTA extends ASN1Encodable {
        public UUID ta;
    }

    /** A security domain or a trusted application. */
    public static class Entity {
        public String parent;
        public int state;
        public int version;
        public byte[] aid;
        public byte[] keyMaterial = random(16);
        public final List<byte[]> stored = new ArrayList<>();
    }

    private static Tee instance = new Tee();

    public final byte[] suid = random(16);
    public int teeUsed;
    public final Map<String, Entity> sds = new LinkedHashMap<>();
    public final Map<String, Entity> tas = new LinkedHashMap<>();
    private final Map<Long, String> sessions = new HashMap<>();
    private final Map<Long, Integer> channels = new HashMap<>();
    public final List<Long> contexts = new ArrayList<>();
    private long nextHandle = 1;

    public Tee() {
        Entity root = new Entity();
        root.state = WellKnownSDLifecycleStates.SD_ACTIVE_STATE.getValue();
        sds.put(ROOT_SD, root);
    }

    public static synchronized Tee get() {
        return instance;
    }

    public static synchronized Tee reset() {
        instance = new Tee();
        return instance;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    // otainit: TEE (1) needs the three binaries, Software Protection (2) none, FALLBACK (3) takes what it gets.
    public synchronized InitializationResult otainit(int choice, byte[] lta, byte[] sdta, byte[] mwgetat) {
        InitializationResult result = new InitializationResult();
        boolean binaries = lta.length > 0 && sdta.length > 0 && mwgetat.length > 0;
        if (choice == 2 || (choice == 3 && !binaries)) {
            teeUsed = 2;
        } else if ((choice == 1 || choice == 3) && binaries) {
            teeUsed = 1;
        } else {
            result.returnCode = (int) BAD_FORMAT;
            return result;
        }
        result.teeUsed = teeUsed;
        result.returnCode = 1;
        return result;
    }

    // GP client

    public synchronized long initializeContext() {
        contexts.add(nextHandle);
        return nextHandle++;
    }

    public synchronized void finalizeContext(long context) {
        contexts.remove(context);
    }

    public synchronized long openSession(long context, byte[] uuid, NativeReturn nr) {
        String ta = BinaryHex.of(uuid);
        nr.origin = Teec.ORIGIN_TEE;
        if (!contexts.contains(context)) {
            nr.status = Teec.TEEC_ERROR_BAD_STATE;
            return 0;
        }
        if (!ta.equals(SDTA)) {
            int channel = openTa(ta);
            if (channel < 0) {
                nr.status = Teec.TEEC_ERROR_ITEM_NOT_FOUND;
                return 0;
            }
            channels.put(nextHandle, channel);
        }
        nr.status = Teec.TEEC_SUCCESS;
        sessions.put(nextHandle, ta);
        return nextHandle++;
    }

    public synchronized void closeSession(long session) {
        sessions.remove(session);
        Integer channel = channels.remove(session);
        if (channel != null) {
            SecureElement.get().closeChannel(channel);
        }
    }

    /** The SDTA takes one DER command (p1) and writes its DER answer into p2; a TA takes one APDU. */
    public synchronized void invokeCommand(long session, int commandId, Parameter p1, Parameter p2, NativeReturn nr) {
        String ta = sessions.get(session);
        nr.origin = Teec.ORIGIN_TEE;
        if (ta == null) {
            nr.status = Teec.TEEC_ERROR_BAD_STATE;
            return;
        }
        if (!(p1 instanceof MemoryReference) || !(p2 instanceof MemoryReference)) {
            nr.status = Teec.TEEC_ERROR_BAD_PARAMETERS;
            return;
        }
        MemoryReference in = (MemoryReference) p1, out = (MemoryReference) p2;
        byte[] answer;
        if (ta.equals(SDTA)) {
            if (commandId != 0x00C20000) {
                nr.origin = Teec.ORIGIN_TRUSTED_APP;
                nr.status = (int) NOT_SUPPORTED;
                return;
            }
            answer = sdta(Arrays.copyOf(in.buffer, in.size));
        } else {
            answer = SecureElement.get().transmit(channels.get(session), Arrays.copyOf(in.buffer, in.size));
        }
        out.size = answer.length;
        if (answer.length > out.buffer.length) {
            nr.status = Teec.TEEC_ERROR_SHORT_BUFFER;
            return;
        }
        System.arraycopy(answer, 0, out.buffer, 0, answer.length);
        nr.status = Teec.TEEC_SUCCESS;
    }

    /** Opens a logical channel to the applet of an installed (or whitebox) TA; -1 when there is none. */
    public synchronized int openTa(String uuid) {
        Entity ta = tas.get(uuid.toUpperCase());
        byte[] aid = ta != null && ta.state == WellKnownTALifecycleStates.TA_EXECUTABLE_STATE.getValue() ? ta.aid
                : teeUsed == 2 && WHITEBOX_TA.equalsIgnoreCase(uuid) ? OtpApplet.AID : null;
        if (aid == null) {
            return -1;
        }
        load(aid);
        return SecureElement.get().openLogicalChannel(aid);
    }

    /** Puts the applet that a TA runs on the secure element, unless it is there already. */
    private static void load(byte[] aid) {
        if (!SecureElement.get().isInstalled(aid) && Arrays.equals(aid, OtpApplet.AID)) {
            SecureElement.get().install(aid, new OtpApplet());
        }
    }

    // SDTA

    public synchronized byte[] sdta(byte[] der) {
        try {
            int[] cc = children(der, children(der, 0, der.length).get(0)).get(1);
            int[] payload = null;
            for (int[] t : children(der, cc)) {
                if (der[t[0]] == 0x60) {
                    payload = t;
                }
            }
            List<int[]> parts = children(der, payload);
            byte[] token = Arrays.copyOfRange(der, parts.get(1)[0], parts.get(1)[2]);
            byte[] command = Arrays.copyOfRange(der, parts.get(2)[0], parts.get(2)[2]);
            return execute(tagNumber(command), command, token);
        } catch (IOException | RuntimeException e) {
            return generic(BAD_FORMAT);
        }
    }

    private byte[] execute(int tag, byte[] command, byte[] token) throws IOException {
        switch (tag) {
            case 98: {
                String sd = hex(decode(command, RetrieveSDDefinition.class).sdUUID);
                return sds.containsKey(sd) ? sdDefinition(sd) : generic(NOT_FOUND);
            }
            case 100: {
                String ta = hex(decode(command, RetrieveTADefinition.class).taUUID);
                return tas.containsKey(ta) ? taDefinition(ta) : generic(NOT_FOUND);
            }
            case 74: {
                InstallSD c = decode(command, InstallSD.class);
                return generic(add(sds, hex(c.sd), hex(c.targetSD), c.initialState.getState(), null));
            }
            case 78: {
                UnblockSD c = decode(command, UnblockSD.class);
                Entity sd = sds.get(hex(c.uuid));
                if (sd == null) {
                    return generic(NOT_FOUND);
                }
                if (sd.state != WellKnownSDLifecycleStates.SD_BLOCKED_STATE.getValue()) {
                    return generic(BAD_STATE);
                }
                TokenConstraints tc = decode(token, AuthorizationToken.class).payload.tokenConstraints;
                if (tc.constraintDeviceId == null || !Arrays.equals(tc.constraintDeviceId.uuid.uuid, suid)
                        || tc.constraintTokenParamsDigest == null
                        || !Arrays.equals(tc.constraintTokenParamsDigest.digest, new ConstraintTokenParamsDigest(c).getDigest())) {
                    return generic(ACCESS_DENIED);
                }
                sd.state = WellKnownSDLifecycleStates.SD_ACTIVE_STATE.getValue();
                return generic(OK);
            }
            case 65: {
                InstallTA c = decode(command, InstallTA.class);
                return generic(add(tas, hex(c.ta), hex(c.targetSD), c.initialState.state, c.applicationFile));
            }
            case 68: {
                Entity ta = tas.get(hex(decode(command, LockTA.class).ta));
                if (ta == null) {
                    return generic(NOT_FOUND);
                }
                ta.state = WellKnownTALifecycleStates.TA_LOCKED_STATE.getValue();
                return generic(OK);
            }
            case 67: {
                UpdateTA c = decode(command, UpdateTA.class);
                Entity ta = tas.get(hex(c.ta));
                if (ta == null) {
                    return generic(NOT_FOUND);
                }
                if (ta.state != WellKnownTALifecycleStates.TA_LOCKED_STATE.getValue()) {
                    return generic(BAD_STATE);
                }
                ta.version = new BigInteger(Arrays.copyOf(c.applicationFile, 4)).intValue();
                ta.aid = Arrays.copyOfRange(c.applicationFile, 4, c.applicationFile.length);
                ta.state = WellKnownTALifecycleStates.TA_EXECUTABLE_STATE.getValue();
                return generic(OK);
            }
            case 66: {
                Entity ta = tas.remove(hex(decode(command, UninstallTA.class).ta));
                if (ta == null) {
                    return generic(NOT_FOUND);
                }
                SecureElement.get().delete(ta.aid);
                return generic(OK);
            }
            case 85: {
                PersonalizationStoreData c = decode(command, PersonalizationStoreData.class);
                Entity target = tas.containsKey(hex(c.taOrSd)) ? tas.get(hex(c.taOrSd)) : sds.get(hex(c.taOrSd));
                if (target == null) {
                    return generic(NOT_FOUND);
                }
                if (!Arrays.equals(decode(token, StoreDataCmdsAuthorizationToken.class).payload.getTokenConstraints().paramsDigest.digest, new ConstraintTokenParamsDigest(c).getDigest())) {
                    return generic(ACCESS_DENIED);
                }
                target.stored.add(c.cipheredText);
                return generic(OK);
            }
            default:
                return generic(NOT_SUPPORTED);
        }
    }

    /** Adds a domain or TA under an existing active domain; its state is the given initial one. */
    private long add(Map<String, Entity> to, String uuid, String parent, int state, byte[] file) {
        Entity sd = sds.get(parent);
        if (sd == null) {
            return NOT_FOUND;
        }
        if (sd.state != WellKnownSDLifecycleStates.SD_ACTIVE_STATE.getValue()) {
            return BAD_STATE;
        }
        if (sds.containsKey(uuid) || tas.containsKey(uuid)) {
            return ACCESS_CONFLICT;
        }
        Entity e = new Entity();
        e.parent = parent;
        e.state = state;
        if (file != null) {
            e.version = new BigInteger(Arrays.copyOf(file, 4)).intValue();
            e.aid = Arrays.copyOfRange(file, 4, file.length);
            load(e.aid);
        }
        to.put(uuid, e);
        return OK;
    }

    private byte[] sdDefinition(String uuid) {
        Entity e = sds.get(uuid);
        UnblockSDResponseCryptoData unblock = new UnblockSDResponseCryptoData();
        unblock.setReturnCode(0);
        unblock.setSdUUID(new UUID(BinaryHex.parse(uuid)));
        unblock.setSuid(new ConstraintDeviceId(suid.clone()));
        unblock.setMagicBytes(new PrintableString("SDTA"));
        unblock.setAttributes(new ArrayList<>());
        CryptographicData crypto = new CryptographicData(1, e.keyMaterial);
        crypto.unblockSDResponseCryptoData = unblock;
        CmdRespPayload inner = new CmdRespPayload(OK);
        inner.setCryptoData(crypto);
        Private32ContainerContent innerContent = new Private32ContainerContent();
        innerContent.setContainerType(1);
        innerContent.setCommandResponse(inner);
        Private32SecurityContainer innerContainer = new Private32SecurityContainer();
        innerContainer.setVersion(1);
        innerContainer.setContainerContent(innerContent);
        Private32AsSecurityContainer embedded = new Private32AsSecurityContainer();
        embedded.setSecurityContainer(innerContainer);

        GetSdDefCmdRespSecurityDomain sd = new GetSdDefCmdRespSecurityDomain();
        sd.setId(new UUID(BinaryHex.parse(uuid)));
        if (e.parent != null) {
            sd.setParent(new UUID(BinaryHex.parse(e.parent)));
        }
        SDLifecycleState state = new SDLifecycleState();
        state.state = e.state - 1;
        sd.setLifecycleState(state);
        Private32AsByte privileges = new Private32AsByte();
        privileges.value = new byte[] {(byte) (e.parent == null ? 0x80 : 0x00)};
        sd.setByteValue(privileges);
        sd.setEmbeddedSecurityContainer(embedded);
        SecureLayerAuditInfo audit = new SecureLayerAuditInfo();
        audit.setProtocol(new UUID(BinaryHex.parse(SDTA)));
        Protocols protocols = new Protocols();
        protocols.setProtocol(audit);
        sd.setProtocols(protocols);

        GetSdDefRespCmdRespPayload payload = new GetSdDefRespCmdRespPayload();
        payload.setReturnCode(OK);
        payload.setGetSdDefCmdRespSecurityDomain(sd);
        GetSdDefRespContainerContent content = new GetSdDefRespContainerContent();
        content.setContainerType(1);
        content.setCmdRespPayload(payload);
        GetSdDefRespSecurityContainer container = new GetSdDefRespSecurityContainer();
        container.version = 1;
        container.setContainerContent(content);
        return container.toByteArray();
    }

    private byte[] taDefinition(String uuid) {
        Entity e = tas.get(uuid);
        Version version = new Version();
        version.setEncodedVersion(e.version);
        TrustedApplication ta = new TrustedApplication(new UUID(BinaryHex.parse(uuid)), new UUID(BinaryHex.parse(e.parent)),
                new TALifecycleState(WellKnownTALifecycleStates.values()[e.state - 1]),
                new PrintableString(version.getMajorVersion() + "." + version.getMinorVersion()), version);
        return new GetTaDefRespSecurityContainer(1L, new GetTaDefRespContainerContent(1L,
                new GetTaDefRespCmdRespPayload(OK, ta))).toByteArray();
    }

    private static byte[] generic(long returnCode) {
        CommandResponsePayload payload = new CommandResponsePayload();
        payload.setReturnCode(returnCode);
        ContainerContent content = new ContainerContent();
        content.setContainerType(1);
        content.setCmdRespPayload(payload);
        SecurityContainer container = new SecurityContainer();
        container.setVersion(1);
        container.setContent(content);
        return container.toByteArray();
    }

    private static <T> T decode(byte[] der, Class<T> type) throws IOException {
        return new BERDecoder(new ByteArrayInputStream(der)).readObject(type);
    }

    private static String hex(UUID uuid) {
        return uuid == null ? null : BinaryHex.of(uuid.uuid);
    }

    // DER walking: each element is {start, content start, end}.

    private static List<int[]> children(byte[] b, int[] tlv) {
        return children(b, tlv[1], tlv[2]);
    }

    private static List<int[]> children(byte[] b, int from, int to) {
        List<int[]> out = new ArrayList<>();
        int i = from;
        while (i < to) {
            int start = i;
            if ((b[i++] & 0x1F) == 0x1F) {
                while ((b[i++] & 0x80) != 0) {
                }
            }
            int len = b[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0) {
                    len = (len << 8) | (b[i++] & 0xFF);
                }
            }
            out.add(new int[] {start, i, i + len});
            i += len;
        }
        return out;
    }

    private static int tagNumber(byte[] b) {
        int tag = b[0] & 0x1F;
        if (tag != 0x1F) {
            return tag;
        }
        tag = 0;
        int i = 1;
        do {
            tag = (tag << 7) | (b[i] & 0x7F);
        } while ((b[i++] & 0x80) != 0);
        return tag;
    }
}
