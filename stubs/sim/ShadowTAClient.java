package sim;

import android.content.Context;

import com.skt.trustzone.sppa.constant.MCConstants;
import com.skt.trustzone.sppa.impl.TAClient;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of libTeeClient behind TAClient: the MobiCore device and trustlet
 * session of the stand-in device. The device opens when its /dev/mobicore node exists
 * (DeviceRunner); a trustlet loads when its registry container exists and its binary is an MCLF
 * image of that UUID naming the applet it runs (magic "MCLF", UUID, applet AID), here the OTP
 * applet on the simulated secure element. Select (INS 00, P1 00) reports the secure-object sizes,
 * init (INS 00, P1 01) takes a PerSO made for this trustlet, every other command goes to the applet
 * as an APDU; the saved SO (UUID, commands run) and the current SO (commands in this session) are
 * kept in the caller's buffers.
 */
@Implements(TAClient.class)
public class ShadowTAClient {
    public static final int OK = 0, ERR_NO_DEVICE = 15, ERR_NOT_OPEN = 7, ERR_NO_CONTAINER = 0x11, ERR_BAD_TRUSTLET = 0x12;
    public static final int SESSION_LOST = 0x1011, SAVED_SIZE = 20, CURRENT_SIZE = 4;
    public static final byte[] MAGIC = { 'M', 'C', 'L', 'F' };

    private boolean open;
    private int channel = -1;
    private byte[] uuid;

    @Implementation
    protected static void __staticInitializer__() {
        TAClient.teeLibraryLoaded = true;
    }

    /** A trustlet binary as the stand-in TEE loads it. */
    public static byte[] image(String uuid, byte[] aid) {
        byte[] image = new byte[128];
        System.arraycopy(MAGIC, 0, image, 0, 4);
        System.arraycopy(SecureElement.BinaryHex.parse(uuid), 0, image, 4, 16);
        System.arraycopy(aid, 0, image, 20, aid.length);
        return image;
    }

    @Implementation
    protected int mcOpenDevice() {
        open = DeviceRunner.file(MCConstants.DEV_MOBICORE).exists();
        return open ? OK : ERR_NO_DEVICE;
    }

    @Implementation
    protected int mcCloseDevice() {
        mcCloseSession();
        open = false;
        return OK;
    }

    @Implementation
    protected int mcCloseSession() {
        if (channel >= 0) {
            SecureElement.get().closeChannel(channel);
        }
        channel = -1;
        return OK;
    }

    @Implementation
    protected String mcVersion() {
        return open ? "MC-SIM 2.0" : "";
    }

    @Implementation
    protected void SetTimeout(int time) {
    }

    @Implementation
    protected int mcOpenTrustlet(Context context, int spid, String trustletUUID, byte[] binary, boolean encrypted) {
        if (!open) {
            return ERR_NOT_OPEN;
        }
        if (!DeviceRunner.file(MCConstants.GetTltContPath(spid, trustletUUID)).exists()) {
            return ERR_NO_CONTAINER;
        }
        byte[] id = SecureElement.BinaryHex.parse(trustletUUID);
        if (binary.length < 36 || !Arrays.equals(Arrays.copyOf(binary, 4), MAGIC)
                || !Arrays.equals(Arrays.copyOfRange(binary, 4, 20), id)) {
            return ERR_BAD_TRUSTLET;
        }
        byte[] aid = Arrays.copyOfRange(binary, 20, 36);
        if (Arrays.equals(aid, OtpApplet.AID) && !SecureElement.get().isInstalled(aid)) {
            SecureElement.get().install(aid, new OtpApplet());
        }
        mcCloseSession();
        channel = SecureElement.get().openLogicalChannel(aid);
        uuid = id;
        return channel < 0 ? ERR_BAD_TRUSTLET : OK;
    }

    @Implementation
    protected int mcExecute(byte cla, byte ins, byte p1, byte p2, byte[] cmd, byte[] rsp, byte[] saved, byte[] current) {
        if (channel < 0) {
            return ~SESSION_LOST;
        }
        byte[] answer;
        if (ins == 0 && p1 == 0) {
            answer = new byte[] { 0, SAVED_SIZE, 0, CURRENT_SIZE, 0, (byte) 0x90, 0 };
        } else if (ins == 0 && p1 == 1) {
            boolean mine = cmd.length > 16 && Arrays.equals(Arrays.copyOf(cmd, 16), uuid);
            answer = mine ? new byte[] { (byte) 0x90, 0 } : new byte[] { 0x6A, (byte) 0x80 };
        } else {
            // TAClient sends one zero byte when a command has no data.
            boolean noData = cmd.length == 1 && cmd[0] == 0;
            byte[] apdu = new byte[noData ? 4 : 5 + cmd.length];
            apdu[0] = cla;
            apdu[1] = ins;
            apdu[2] = p1;
            apdu[3] = p2;
            if (!noData) {
                apdu[4] = (byte) cmd.length;
                System.arraycopy(cmd, 0, apdu, 5, cmd.length);
            }
            answer = SecureElement.get().transmit(channel, apdu);
            if (Arrays.equals(answer, SecureElement.SW_NO_CHANNEL)) {
                channel = -1;
                return ~SESSION_LOST;
            }
            count(saved, 16, uuid);
            count(current, 0, null);
        }
        int length = Math.min(answer.length - 2, rsp.length);
        System.arraycopy(answer, 0, rsp, 0, length);
        int sw = (answer[answer.length - 2] & 0xFF) << 8 | (answer[answer.length - 1] & 0xFF);
        return sw == 0x9000 ? length : ~((length << 16) | sw);
    }

    /** Adds one to the big-endian counter at this offset of a secure object (and stamps the trustlet's UUID before it). */
    private static void count(byte[] so, int offset, byte[] id) {
        if (so.length < offset + 4) {
            return;
        }
        if (id != null) {
            System.arraycopy(id, 0, so, 0, 16);
        }
        int n = ((so[offset] & 0xFF) << 24 | (so[offset + 1] & 0xFF) << 16 | (so[offset + 2] & 0xFF) << 8 | (so[offset + 3] & 0xFF)) + 1;
        for (int i = 0; i < 4; i++) {
            so[offset + i] = (byte) (n >>> (24 - 8 * i));
        }
    }
}
