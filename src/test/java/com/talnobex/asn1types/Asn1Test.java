/*
 * Round-trips security-domain command structures through DER encoding and BER decoding. Static
 * helpers build tokens, InstallSD commands and command containers; decode reads bytes back into a
 * chosen class; stdout captures what a class's main prints. Tests compare re-encoded bytes with
 * the originals, read fields out of decoded objects and match exact BERDecodingException messages
 * for bad input. They also pin down object-identifier and SET OF encodings. Two small annotated
 * types near the end let decoder behaviour be tested in isolation.
 */
package com.talnobex.asn1types;

import static org.junit.Assert.*;

import com.talnobex.asn1types.gp.Authority;
import com.talnobex.asn1types.gp.AuthorizationToken;
import com.talnobex.asn1types.gp.AuthorizationTokenPayload;
import com.talnobex.asn1types.gp.CmdReqPayload;
import com.talnobex.asn1types.gp.CmdRespPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.MyTest;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.PackagedCommand;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.SecureLayerAuditInfo;
import com.talnobex.asn1types.gp.SecurityContainer;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.authorizationtoken.personalization.StoreDataCmdsAuthorizationToken;
import com.talnobex.asn1types.gp.authorizationtokenpayload.personalization.StoreDataCmdsAuthorizationTokenPayload;
import com.talnobex.asn1types.gp.cmdreqpayload.personalization.StoreDataCmdsCmdReqPayload;
import com.talnobex.asn1types.gp.cmdresppayload.getsddefresp.GetSdDefRespCmdRespPayload;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.ObjectTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.containercontent.getsddefresp.GetSdDefRespContainerContent;
import com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent.StoreDataCmdsContainerContent;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.cryptographicdata.InstallL1SDElements;
import com.talnobex.asn1types.gp.cryptographicdata.UnblockSDResponseCryptoData;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.Protocols;
import com.talnobex.asn1types.gp.storeddataobject.MetadataSequence;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;
import com.talnobex.asn1types.gp.tokenConstraints.personalization.StoreDataCmdsTokenContraints;
import com.talnobex.asn1types.talnobex.PersonalizationBundle;
import com.talnobex.asn1types.talnobex.TABundle;
import com.talnobex.asn1types.talnobex.private32.Private32AsByte;
import com.talnobex.asn1types.talnobex.private32.Private32AsSecurityContainer;
import com.talnobex.asn1types.talnobex.private32.Private32ContainerContent;
import com.talnobex.asn1types.talnobex.private32.Private32SecurityContainer;
import com.talnobex.utils.ASN1Utils;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Oid;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1SetListDERValueEncoder;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.BERDecodingException;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;
import kr.co.cymetor.utils.BinaryUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sim.TaBundles;
import sim.Tee;
import unnamed.UnknownValue;

public class Asn1Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * UUID bytes for the root, level-1 and level-2 SDs and the trusted application. Later checks
     * compare decoded UUIDs against these arrays byte for byte, and MyTest's output is expected to
     * show ROOT_SD in hex.
     */
    static final byte[] ROOT_SD = BinaryUtil.parseHexString("00000000000000000000000000000000");
    static final byte[] L1_SD = BinaryUtil.parseHexString("54750013000100010000000000000001");
    static final byte[] L2_SD = BinaryUtil.parseHexString("54750013000100010000000000000002");
    static final byte[] TA = BinaryUtil.parseHexString("54750013000100010000000000000016");

    /** A token of the given authorising SD, bound to a device id, with a dummy signature. */
    static AuthorizationToken token(byte[] authorizingSd) {
        // The device-id constraint is a fresh 16-byte array. Nothing here verifies the token, so
        // only its structure matters for encoding.
        TokenConstraints constraints = new TokenConstraints().setDeviceId(new ConstraintDeviceId(new byte[16]));
        KeyRefParameters keyRef = new KeyRefParameters(new ObjectId(new byte[] {1, 2}),
                new CryptoOperationParameters(Algorithm.TEE_ALG_AES_CBC_NOPAD, TEEOperationMode.TEE_MODE_DECRYPT));
        // The payload carries version 1, the authorizing SD's UUID, the constraints and an AES-CBC
        // decrypt key reference; the signature is two fixed bytes.
        return new AuthorizationToken(new AuthorizationTokenPayload(1, new UUID(authorizingSd), constraints, keyRef),
                new byte[] {0x5A, 0x5A});
    }

    /** A SecurityContainer carrying one command under a token of the authorising SD. */
    static SecurityContainer command(byte[] authorizingSd, Object command) {
        // The payload's fields are assigned directly, and command may be any object the command
        // choice can encode. Tests later reach it through
        // getContainerContent().getCmdReqPayload().
        CmdReqPayload payload = new CmdReqPayload();
        payload.version = 1;
        payload.token = token(authorizingSd);
        payload.command = command;
        // The container is version 1, uses the admin generic container type, and passes null for
        // the middle content argument.
        return new SecurityContainer(1, new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, payload));
    }

    /** InstallSD of target by sd, with an SD-management privilege and a L1 public key object. */
    static InstallSD installSD(byte[] sd, byte[] target) {
        // The target is installed in the active state with exactly one SD-management privilege.
        // The round-trip test reads canControl back from that privilege.
        InstallSD installSD = new InstallSD(new UUID(sd), new UUID(target),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE),
                new ArrayList<Privilege>(Arrays.asList(Privilege.buildSDManagement(1, 1, true))));
        // The key's object id bytes are what MyTest later prints as "Key ID:4b31"; its object type
        // is the first ObjectTypes constant.
        StoredDataObject key = new StoredDataObject(new ObjectId(new byte[] {0x4B, 0x31}), ObjectTypes.values()[0], 0);
        // The size of 256 bits is asserted after the round trip, so this metadata must survive
        // nested encoding.
        key.setMetadata(new MetadataSequence(256));
        InstallL1SDElements elements = new InstallL1SDElements();
        elements.setPublicKeyObject(key);
        // The L1 elements are encoded to bytes before being placed in CryptographicData. The
        // decoder restores them through getInstallL1SDElements.
        installSD.setCryptographicData(new CryptographicData(1, elements.toByteArray()));
        return installSD;
    }

    /**
     * Every test reads through this one helper, which decodes a single object of the requested
     * class from the start of the array. The class decides which tags and fields the decoder
     * expects, so the same bytes can be read as different types.
     */
    static <T> T decode(byte[] der, Class<T> type) throws IOException {
        return new BERDecoder(new ByteArrayInputStream(der)).readObject(type);
    }

    /** Runs a main and returns what it printed. */
    interface Main {
        /**
         * Declaring a checked exception lets stdout take lambdas that call a main method.
         */
        void run() throws Exception;
    }

    static String stdout(Main main) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The capturing stream autoflushes, so everything printed is in the buffer when the main
        // returns.
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            // System.out is restored in finally, so a main that throws does not leave later output
            // going into this buffer.
            System.setOut(saved);
        }
        return out.toString();
    }

    @Test
    public void securityContainerWithInstallSDRoundTripsAndMyTestReadsIt() throws Exception {
        // A root-authorized InstallSD of L1_SD is encoded once and reused for both the round trip
        // and MyTest's input file.
        byte[] der = command(ROOT_SD, installSD(ROOT_SD, L1_SD)).toByteArray();

        SecurityContainer back = decode(der, SecurityContainer.class);
        // Re-encoding the decoded container must reproduce every byte, so any field the decoder
        // loses or reorders shows up here.
        assertArrayEquals(der, back.toByteArray());
        InstallSD installSD = back.getContainerContent().getCmdReqPayload().getInstallSD();
        assertArrayEquals(L1_SD, installSD.getTargetSD().uuid);
        // The value that buildSDManagement(1, 1, true) stored is expected back unchanged after
        // decoding.
        assertEquals(129, installSD.getPrivileges().get(0).getDepthParams().canControl);
        assertEquals(Integer.valueOf(256), installSD.getCryptographicData().getInstallL1SDElements()
                .getPublicKeyObject().getMetadata().getSizeInBits());

        File file = tmp.newFile();
        Files.write(file.toPath(), der);
        // MyTest.main takes a file path and prints the decoded container. Its output must include
        // the key object's id and the authorizing SD in hex.
        String printed = stdout(() -> MyTest.main(new String[] {file.getPath()}));
        assertTrue(printed, printed.contains("Key ID:4b31"));
        assertTrue(printed, printed.contains("Authorising SD:00000000000000000000000000000000"));
    }

    @Test
    public void optionalFieldsPresentOrAbsentSurviveTheRoundTrip() throws Exception {
        // Three otherwise equal commands: no authority, a name plus URL, and a name only.
        InstallSD absent = installSD(L1_SD, L2_SD);
        InstallSD present = installSD(L1_SD, L2_SD);
        present.setAuthority(new Authority("tam", "https://tam"));
        InstallSD nameOnly = installSD(L1_SD, L2_SD);
        nameOnly.setAuthority(new Authority("tam"));

        InstallSD a = decode(command(L1_SD, absent).toByteArray(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().getInstallSD();
        InstallSD p = decode(command(L1_SD, present).toByteArray(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().getInstallSD();
        InstallSD n = decode(command(L1_SD, nameOnly).toByteArray(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().getInstallSD();
        // An absent authority shows two ways: getAuthority returns null and the nullAuthority
        // marker is set. When the authority is present the marker stays null.
        assertNull(a.getAuthority());
        assertNotNull(a.nullAuthority);
        assertNull(p.nullAuthority);
        assertEquals("tam", p.getAuthority().getName().toString());
        assertEquals("https://tam", p.getAuthority().getUrlInfo().toString());
        assertEquals("tam", n.getAuthority().getName().toString());
        // A name-only authority decodes with a null URL, and the field after it, the cryptographic
        // data, is still read correctly.
        assertNull(n.getAuthority().getUrlInfo());
        assertNotNull(n.getCryptographicData());
    }

    @Test
    public void taBundleRoundTripsAndCarriesDecodableCommands() throws Exception {
        // TaBundles builds a bundle for the whitebox TA with version 0x10000.
        byte[] der = TaBundles.build(Tee.WHITEBOX_TA, 0x10000);

        TABundle back = decode(der, TABundle.class);
        assertArrayEquals(der, back.toByteArray());
        assertNull(back.getPlaceholder());
        // The version octets are read as a signed big-endian BigInteger, so 0x10000 comes back as
        // 65536.
        assertEquals(0x10000, new BigInteger(back.getTaVersion().getValueOctets()).intValue());
        // Each bundle member's value octets hold the full DER of a SecurityContainer. They are
        // decoded a second time to reach the command inside.
        assertNotNull(decode(back.getL2InstallSD().getValueOctets(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().getInstallSD());
        assertArrayEquals(TA, decode(back.getTaDefinition().getValueOctets(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().getRetrieveTADefinition().taUUID.uuid);
        // UpdateTA has no typed getter on the payload, so the raw command object is cast.
        assertArrayEquals(TA, ((UpdateTA) decode(back.getUpdateTA().getValueOctets(), SecurityContainer.class)
                .getContainerContent().getCmdReqPayload().command).getTa().uuid);

        File file = tmp.newFile();
        Files.write(file.toPath(), der);
        // TABundle.main runs over the written file; the test only requires that it completes
        // without throwing.
        TABundle.main(new String[] {file.getPath()});

        // the server's answer to an unblock request: SET { [U6] DER SecurityContainer }
        byte[] unblock = back.getUnblockSD().getValueOctets();
        // The decoded unblock container is wrapped in a PackagedCommand and that is decoded again.
        // The result must hold the original unblock bytes as its value octets.
        PackagedCommand packaged = decode(new PackagedCommand(decode(unblock, SecurityContainer.class)).toByteArray(),
                PackagedCommand.class);
        assertArrayEquals(unblock, packaged.getObjectIdentifier().getValueOctets());
        assertNotNull(decode(unblock, SecurityContainer.class).getContainerContent().getCmdReqPayload()
                .getUnblockCommand().getUuid());
    }

    @Test
    public void personalizationBundleRoundTrips() throws Exception {
        KeyRefParameters keyRef = new KeyRefParameters(new ObjectId(new byte[] {7}),
                new CryptoOperationParameters(Algorithm.TEE_TT_ALG_ECIES_P256, TEEOperationMode.TEE_MODE_DECRYPT));
        StoreDataCmdsTokenContraints constraints = new StoreDataCmdsTokenContraints(
                new ConstraintTokenParamsDigest(Algorithm.TEE_ALG_SHA256, 1, new byte[32]));
        StoreDataCmdsAuthorizationToken token = new StoreDataCmdsAuthorizationToken(
                new StoreDataCmdsAuthorizationTokenPayload(1, new UUID(L2_SD), constraints, keyRef), new byte[] {1});
        // The two containers share one token and key reference and differ only in the StoreData
        // payload.
        StoreDataCmdsSecurityContainer first = new StoreDataCmdsSecurityContainer(1, new StoreDataCmdsContainerContent(1,
                new StoreDataCmdsCmdReqPayload(1, token, new StoreData(new UUID(TA), keyRef, new byte[] {1, 2, 3}))));
        StoreDataCmdsSecurityContainer second = new StoreDataCmdsSecurityContainer(1, new StoreDataCmdsContainerContent(1,
                new StoreDataCmdsCmdReqPayload(1, token, new StoreData(new UUID(TA), keyRef, new byte[] {4}))));
        byte[] der = new PersonalizationBundle(Arrays.asList(first, second)).toByteArray();

        PersonalizationBundle back = ASN1Utils.decodeASN1(der, PersonalizationBundle.class);
        List<StoreDataCmdsSecurityContainer> commands = back.getPackagedPersoCommands();
        // Both commands come back in list order, and the second one's encoding matches the second
        // one built.
        assertEquals(2, commands.size());
        assertArrayEquals(second.toByteArray(), commands.get(1).toByteArray());
        assertArrayEquals(der, back.toByteArray());
    }

    @Test
    public void getSdDefResponseWithPrivate32ContainerRoundTrips() throws Exception {
        // Innermost response crypto data: return code 0, an SD UUID, a SUID built from the TA
        // bytes, "TAM" magic and one attribute.
        UnblockSDResponseCryptoData unblockData = new UnblockSDResponseCryptoData();
        unblockData.setReturnCode(0);
        unblockData.setSdUUID(new UUID(L2_SD));
        unblockData.setSuid(new ConstraintDeviceId(TA));
        unblockData.setMagicBytes(new PrintableString("TAM"));
        unblockData.setAttributes(Arrays.asList(new Attribute(1L, new byte[] {9})));
        // The CryptographicData starts with a one-byte array and is then given the typed unblock
        // data. Its encoding is what the request check at the end compares.
        CryptographicData crypto = new CryptographicData(null, new byte[] {0});
        crypto.unblockSDResponseCryptoData = unblockData;
        CmdRespPayload inner = new CmdRespPayload(0L);
        inner.setCryptoData(crypto);
        Private32ContainerContent innerContent = new Private32ContainerContent();
        innerContent.setContainerType(1);
        innerContent.setCommandResponse(inner);
        Private32SecurityContainer innerContainer = new Private32SecurityContainer();
        innerContainer.setVersion(1);
        innerContainer.setContainerContent(innerContent);
        // The Private32 wrapper nests a complete security container inside the SD definition.
        Private32AsSecurityContainer private32 = new Private32AsSecurityContainer();
        private32.setSecurityContainer(innerContainer);

        GetSdDefCmdRespSecurityDomain sd = new GetSdDefCmdRespSecurityDomain();
        sd.setId(new UUID(L2_SD));
        sd.setParent(new UUID(L1_SD));
        sd.setLifecycleState(new SDLifecycleState(WellKnownSDLifecycleStates.SD_BLOCKED_STATE));
        // byteValue is the other Private32 form, holding a single byte.
        sd.byteValue = new Private32AsByte();
        sd.byteValue.value = new byte[] {1};
        sd.setEmbeddedSecurityContainer(private32);
        sd.setProtocols(new Protocols());
        sd.getProtocols().setProtocol(new SecureLayerAuditInfo());
        sd.getProtocols().getProtocol().protocol = new UUID(new byte[] {2});
        GetSdDefRespCmdRespPayload payload = new GetSdDefRespCmdRespPayload();
        payload.setReturnCode(0L);
        payload.setGetSdDefCmdRespSecurityDomain(sd);
        GetSdDefRespContainerContent content = new GetSdDefRespContainerContent();
        content.setContainerType(1);
        content.setCmdRespPayload(payload);
        GetSdDefRespSecurityContainer response = new GetSdDefRespSecurityContainer();
        response.version = 1;
        response.setContainerContent(content);
        byte[] der = response.toByteArray();

        GetSdDefRespSecurityContainer back = ASN1Utils.decodeASN1(der, GetSdDefRespSecurityContainer.class);
        assertArrayEquals(der, back.toByteArray());
        GetSdDefCmdRespSecurityDomain backSd = back.getContainerContent().getCmdRespPayload()
                .getGetSdDefCmdRespSecurityDomain();
        // No authority was set on the SD, so it decodes as null.
        assertNull(backSd.getAuthority());
        // The SUID, built from the TA bytes, reads back as the TA's hex through the nested
        // Private32 container.
        assertEquals("54750013000100010000000000000016", backSd.getEmbeddedSecurityContainer().getSecurityContainer()
                .getContainerContent().getCommandResponse().getCryptoData().getUnblockSDResponseCryptoData().getSuid()
                .getValueOctetsAsHexString());
        // The same bytes are also decoded through thpagent's SecurityContainer class, which only
        // has to read the return code 0.
        assertEquals(Long.valueOf(0), ASN1Utils.decodeASN1(der,
                com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer.class).getReturnCode());
        // buildUnblockRequest turns the decoded response into a request container. The request's
        // crypto data must encode to the same bytes as the one built above.
        byte[] request = ASN1Utils.buildUnblockRequest(back).toByteArray();
        assertArrayEquals(crypto.toByteArray(), decode(request, SecurityContainer.class).getContainerContent()
                .getCmdRespPayload().getCryptoData().toByteArray());
    }

    @Test
    public void unknownTagsDecodeAsUnknownValueOrFailInAChoice() throws Exception {
        // Decoding as Object lets the decoder fall back to UnknownValue when no type matches the
        // tag. The InstallSD's outer tag is APPLICATION 74, and its first element, the SD UUID,
        // comes back as a raw array of UUID length.
        UnknownValue value = (UnknownValue) decode(installSD(L1_SD, L2_SD).toByteArray(), Object.class);
        assertEquals(ASN1Class.APPLICATION, value.tag.getASN1Class());
        assertEquals(74, value.tag.getNumber());
        assertEquals(L1_SD.length, ((byte[]) ((UnknownValue) ((List<?>) value.object).get(0)).object).length);

        Tee.LockTA lock = new Tee.LockTA();
        lock.ta = new UUID(TA);
        // LockTA is not one of the command choice's options, so the container carrying it fails to
        // decode.
        assertDecodingFails(command(L2_SD, lock).toByteArray(), SecurityContainer.class, "No option of choice");
    }

    @Test
    public void wrongTagsAndMalformedInputThrowBERDecodingException() throws Exception {
        byte[] der = command(L1_SD, installSD(L1_SD, L2_SD)).toByteArray();
        // A SecurityContainer is not a TABundle: the decoder wants a SET and finds the container's
        // application tag instead.
        assertDecodingFails(der, TABundle.class, "Expected tag [UNIVERSAL 17], found [APPLICATION 23]");
        // Dropping the last two bytes leaves the outer length claiming more content than is left.
        assertDecodingFails(Arrays.copyOf(der, der.length - 2), SecurityContainer.class, "Truncated input");
        // version INTEGER whose length (0x7F) runs past the container's content
        assertDecodingFails(new byte[] {0x77, 0x03, 0x02, 0x7F, 0x01}, SecurityContainer.class, "overflows current content");
        // A primitive encoding where a SEQUENCE is required is rejected.
        assertDecodingFails(new byte[] {0x57, 0x00}, SecurityContainer.class, "SEQUENCE not constructed");
        // The version INTEGER here is wider than the Integer field can hold.
        assertDecodingFails(new byte[] {0x77, 0x07, 0x02, 0x05, 0x01, 0, 0, 0, 0}, SecurityContainer.class,
                "cannot be represented with 32 bits");
        // A UUID is read as an OCTET STRING, and the constructed form of that type is refused.
        assertDecodingFails(new byte[] {0x63, 0x03, 0x04, 0x01, 0x00}, UUID.class, "Constructed octet strings");
    }

    static void assertDecodingFails(byte[] der, Class<?> type, String message) throws IOException {
        try {
            decode(der, type);
            // fail throws AssertionError, which the BERDecodingException handler does not catch,
            // so a decode that succeeds fails the test.
            fail("decoded " + type);
        } catch (BERDecodingException e) {
            // The message is passed to assertTrue, so a failure of the wrong kind shows its actual
            // text.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void stringAndObjectIdMainsPrintTheirEncoding() throws Exception {
        // Both mains print the same text under different universal string tags, so only the first
        // byte of the two results differs.
        assertEquals("0c046369616f", stdout(() -> UTF8String.main(new String[0])).trim());
        assertEquals("13046369616f", stdout(() -> PrintableString.main(new String[0])).trim());
        // ObjectId.main only has to run without throwing; its output is not checked.
        ObjectId.main(new String[0]);
    }

    @Test
    public void objectIdentifiersEncodeAndDecodeBack() throws Exception {
        // The named OID must encode to the listed DER and decode to an equal constant.
        byte[] der = DEREncoder.getDEREncoded(ASN1Oid.sha256WithRSAEncryption);
        assertEquals("06092a864886f70d01010b", BinaryUtil.toHexString(der).toLowerCase());
        assertEquals(ASN1Oid.sha256WithRSAEncryption, decode(der, ASN1Oid.class));
    }

    @Test
    public void objectIdentifierUnderRootTwoWithSecondArcOf40OrMoreDecodes() throws Exception {
        // Under root 2 the first subidentifier is 80 plus the second arc. Here 0x88 0x37 is 8*128
        // + 55 = 1079, and 1079 - 80 = 999.
        byte[] der = {0x06, 0x03, (byte) 0x88, 0x37, 0x03}; // 2.999.3
        ASN1Oid oid = decode(der, ASN1Oid.class);
        // parent holds the arc above the last one. Re-encoding must produce the same three content
        // bytes.
        assertEquals(BigInteger.valueOf(999), oid.parent.value);
        assertArrayEquals(der, DEREncoder.getDEREncoded(oid));
    }

    /**
     * An APPLICATION 1 tagged type holding one Integer, declared as a static nested class so the
     * decoder must instantiate a nested type.
     */
    @ASN1Type
    @ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
    public static class Wrapped extends ASN1Encodable {
        public Integer value;
    }

    @Test
    public void wrappedTypeDeclaredAsStaticNestedClassDecodes() throws Exception {
        Wrapped wrapped = new Wrapped();
        wrapped.value = 5;
        assertEquals(Integer.valueOf(5), decode(wrapped.toByteArray(), Wrapped.class).value);
    }

    /**
     * A two-field sequence whose second field is an optional CHOICE. The test leaves it unset to
     * check that an absent choice decodes as null rather than failing option matching.
     */
    @ASN1Sequence
    public static class WithOptionalCommand extends ASN1Encodable {
        @Position(i = 0)
        public Integer version;

        @ASN1Optional
        @Position(i = 1)
        public CmdReqPayload.Command command;
    }

    @Test
    public void absentOptionalChoiceDecodesAsNull() throws Exception {
        WithOptionalCommand value = new WithOptionalCommand();
        value.version = 1;
        WithOptionalCommand back = decode(value.toByteArray(), WithOptionalCommand.class);
        assertEquals(Integer.valueOf(1), back.version);
        assertNull(back.command);
    }

    @Test
    public void setOfWritesItsItemsInTheOrderOfTheirEncodings() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SET OF writes elements sorted by their encodings, not in list order. The values 1 and 2
        // each take one content octet, while 300 needs two, so its larger length byte sorts it
        // last.
        new ASN1SetListDERValueEncoder().writeContent(new DEREncoder(out), Arrays.asList(300, 2, 1));
        assertEquals("0201010201020202012C", BinaryUtil.toHexString(out.toByteArray()).toUpperCase());
    }
}
