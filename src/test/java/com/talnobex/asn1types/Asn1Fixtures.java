package com.talnobex.asn1types;

import com.talnobex.asn1types.gp.AuthorizationToken;
import com.talnobex.asn1types.gp.AuthorizationTokenPayload;
import com.talnobex.asn1types.gp.CmdReqPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.SecurityContainer;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.cmdreqpayload.getsddef.GetSdDefCmdReqPayload;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.ObjectTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.constants.WellKnownTALifecycleStates;
import com.talnobex.asn1types.gp.containercontent.getdddefreq.GetSdDefReqContainerContent;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.cryptographicdata.InstallL1SDElements;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.asn1types.gp.securitycontainer.getsddefreq.GetSdDefReqSecurityContainer;
import com.talnobex.asn1types.gp.storeddataobject.MetadataSequence;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;
import com.talnobex.asn1types.talnobex.TABundle;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;
import kr.co.cymetor.utils.BinaryUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds GP TEE management commands and the TA bundle of the TAP medium with the project's ASN.1
 * classes. {@code main(path)} writes the DER TABundle (res/raw/ta_54750013000100010000000000000016).
 */
public class Asn1Fixtures {

    public static final byte[] ROOT_SD = BinaryUtil.parseHexString("00000000000000000000000000000000");
    public static final byte[] L1_SD = BinaryUtil.parseHexString("54750013000100010000000000000001");
    public static final byte[] L2_SD = BinaryUtil.parseHexString("54750013000100010000000000000002");
    public static final byte[] TA = BinaryUtil.parseHexString("54750013000100010000000000000016");
    /** TA version 1.0 as the bundle carries it (major in the upper 16 bits). */
    public static final int TA_VERSION = 0x00010000;

    /** Uninstall TA, a command no main class models: [APPLICATION 66] { ta UUID }. */
    @ASN1Sequence
    @ASN1Tag(_class = ASN1Class.APPLICATION, value = 66)
    public static class UninstallTA {
        public UUID ta;
    }

    /** Lock TA, a command no main class models: [APPLICATION 68] { ta UUID }. */
    @ASN1Sequence
    @ASN1Tag(_class = ASN1Class.APPLICATION, value = 68)
    public static class LockTA {
        public UUID ta;
    }

    /** A token of the given authorising SD, bound to a device id, with a dummy signature. */
    public static AuthorizationToken token(byte[] authorizingSd) {
        TokenConstraints constraints = new TokenConstraints().setDeviceId(new ConstraintDeviceId(new byte[16]));
        KeyRefParameters keyRef = new KeyRefParameters(new ObjectId(new byte[] {1, 2}),
                new CryptoOperationParameters(Algorithm.TEE_ALG_AES_CBC_NOPAD, TEEOperationMode.TEE_MODE_DECRYPT));
        return new AuthorizationToken(new AuthorizationTokenPayload(1, new UUID(authorizingSd), constraints, keyRef),
                new byte[] {0x5A, 0x5A});
    }

    /** A SecurityContainer carrying one command under a token of the authorising SD. */
    public static SecurityContainer command(byte[] authorizingSd, Object command) {
        CmdReqPayload payload = new CmdReqPayload();
        payload.version = 1;
        payload.token = token(authorizingSd);
        payload.command = command;
        return new SecurityContainer(1, new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, payload));
    }

    /** InstallSD of target by sd, with an SD-management privilege and a L1 public key object. */
    public static InstallSD installSD(byte[] sd, byte[] target) {
        InstallSD installSD = new InstallSD(new UUID(sd), new UUID(target),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE),
                new ArrayList<Privilege>(Arrays.asList(Privilege.buildSDManagement(1, 1, true))));
        StoredDataObject key = new StoredDataObject(new ObjectId(new byte[] {0x4B, 0x31}), ObjectTypes.values()[0], 0);
        key.setMetadata(new MetadataSequence(256));
        InstallL1SDElements elements = new InstallL1SDElements();
        elements.setPublicKeyObject(key);
        installSD.setCryptographicData(new CryptographicData(1, elements.toByteArray()));
        return installSD;
    }

    public static byte[] getSdDef(byte[] sd) {
        GetSdDefReqSecurityContainer request = new GetSdDefReqSecurityContainer(new GetSdDefReqContainerContent(1L,
                new GetSdDefCmdReqPayload(1L, new RetrieveSDDefinition(new UUID(sd)))));
        request.version = 1;
        return request.toByteArray();
    }

    public static TABundle taBundle() {
        byte[] taFile = "TA binary 54750013".getBytes();
        UninstallTA uninstall = new UninstallTA();
        uninstall.ta = new UUID(TA);
        LockTA lock = new LockTA();
        lock.ta = new UUID(TA);
        TABundle bundle = new TABundle();
        bundle.script = new ObjectIdentifier(new byte[] {0});
        bundle.l1InstallSD = new ObjectIdentifier(command(ROOT_SD, installSD(ROOT_SD, L1_SD)).toByteArray());
        bundle.l2InstallSD = new ObjectIdentifier(command(L1_SD, installSD(L1_SD, L2_SD)).toByteArray());
        bundle.l1SDDefinition = new ObjectIdentifier(getSdDef(L1_SD));
        bundle.l2SDDefinition = new ObjectIdentifier(getSdDef(L2_SD));
        bundle.installTA = new ObjectIdentifier(command(L2_SD, new InstallTA(new UUID(TA), new UUID(L2_SD),
                new TALifecycleState(WellKnownTALifecycleStates.TA_EXECUTABLE_STATE), taFile)).toByteArray());
        bundle.taDefinition = new ObjectIdentifier(command(L2_SD, new RetrieveTADefinition(new UUID(TA))).toByteArray());
        bundle.taVersion = new ObjectIdentifier(BigInteger.valueOf(TA_VERSION).toByteArray());
        bundle.lockTA = new ObjectIdentifier(command(L2_SD, lock).toByteArray());
        bundle.updateTA = new ObjectIdentifier(command(L2_SD, new UpdateTA(new UUID(TA),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE), taFile)).toByteArray());
        bundle.uninstallTA = new ObjectIdentifier(command(L2_SD, uninstall).toByteArray());
        bundle.unblockSD = new ObjectIdentifier(command(L1_SD, new UnblockSD(L2_SD)).toByteArray());
        return bundle;
    }

    public static void main(String[] args) throws IOException {
        try (FileOutputStream out = new FileOutputStream(args[0])) {
            out.write(taBundle().toByteArray());
        }
    }
}
