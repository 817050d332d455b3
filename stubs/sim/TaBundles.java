package sim;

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
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.constants.WellKnownTALifecycleStates;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;
import com.talnobex.asn1types.talnobex.TABundle;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import static sim.SecureElement.BinaryHex;

/**
 * Builds the TA bundle (res/raw/ta_&lt;uuid&gt;) that the TA vendor would ship: the DER commands of
 * the management framework that install the L1 and L2 security domains and the TA running the OTP
 * applet, made with the app's own ASN.1 classes. main(file) writes the bundle of version 1.0.
 */
public class TaBundles {
    public static final String L1_SD = "54750013000000000000000000000001";
    public static final String L2_SD = "54750013000100000000000000000001";

    public static void main(String[] args) throws IOException {
        try (FileOutputStream out = new FileOutputStream(args[0])) {
            out.write(build(Tee.WHITEBOX_TA, 0x10000));
        }
    }

    public static byte[] build(String ta, int encodedVersion) {
        byte[] file = ByteBuffer.allocate(4 + OtpApplet.AID.length).putInt(encodedVersion).put(OtpApplet.AID).array();
        InstallSD l1 = new InstallSD(uuid(L1_SD), uuid(Tee.ROOT_SD),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE), new ArrayList<Privilege>());
        InstallSD l2 = new InstallSD(uuid(L2_SD), uuid(L1_SD),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_BLOCKED_STATE), new ArrayList<Privilege>());
        Tee.LockTA lock = new Tee.LockTA();
        lock.ta = uuid(ta);
        Tee.UninstallTA uninstall = new Tee.UninstallTA();
        uninstall.ta = uuid(ta);
        TABundle bundle = new TABundle();
        bundle.setScript(new ObjectIdentifier("SDTA install script 1".getBytes()));
        bundle.setL1InstallSD(command(Tee.ROOT_SD, l1));
        bundle.setL2InstallSD(command(L1_SD, l2));
        bundle.setL1SDDefinition(command(L1_SD, new RetrieveSDDefinition(uuid(L1_SD))));
        bundle.setL2SDDefinition(command(L2_SD, new RetrieveSDDefinition(uuid(L2_SD))));
        bundle.setInstallTA(command(L2_SD, new InstallTA(uuid(ta), uuid(L2_SD),
                new TALifecycleState(WellKnownTALifecycleStates.TA_EXECUTABLE_STATE), file)));
        bundle.setTaDefinition(command(L2_SD, new RetrieveTADefinition(uuid(ta))));
        bundle.setTaVersion(new ObjectIdentifier(BigInteger.valueOf(encodedVersion).toByteArray()));
        bundle.setLockTA(command(L2_SD, lock));
        bundle.setUpdateTA(command(L2_SD, new UpdateTA(uuid(ta),
                new SDLifecycleState(WellKnownSDLifecycleStates.SD_ACTIVE_STATE), file)));
        bundle.setUninstallTA(command(L2_SD, uninstall));
        bundle.setUnblockSD(command(L2_SD, new UnblockSD(uuid(L2_SD))));
        return bundle.toByteArray();
    }

    static UUID uuid(String hex) {
        return new UUID(BinaryHex.parse(hex));
    }

    /** One command in its security container, under a token of the authorizing SD signed by the vendor. */
    static ObjectIdentifier command(String authorizingSd, Object command) {
        AuthorizationTokenPayload payload = new AuthorizationTokenPayload(1, uuid(authorizingSd), new TokenConstraints(),
                new KeyRefParameters(new ObjectId("vendor".getBytes()),
                        new CryptoOperationParameters(Algorithm.TEE_ALG_SHA256, TEEOperationMode.TEE_MODE_VERIFY)));
        CmdReqPayload request = new CmdReqPayload();
        request.version = 1;
        request.token = new AuthorizationToken(payload, sha256(payload.toByteArray(), DEREncoder.getDEREncoded(command)));
        request.command = command;
        SecurityContainer container = new SecurityContainer(1,
                new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, request));
        return new ObjectIdentifier(container.toByteArray());
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
