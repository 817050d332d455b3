package sim;

import com.veltavio.secure.tap.TAPClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of libTAPJavaClient behind TAPClient: a session to a TA of the simulated
 * TEE, whose APDUs go to the TA's applet. teeExecute returns the data length when the SW is 9000,
 * else ~((length &lt;&lt; 16) | SW).
 */
@Implements(TAPClient.class)
public class ShadowTAPClient {
    private int channel = -1;

    @Implementation
    protected boolean teeOpen(String uuid) {
        teeClose();
        channel = Tee.get().openTa(uuid);
        return channel >= 0;
    }

    @Implementation
    protected int teeExecute(byte cla, byte ins, byte p1, byte p2, byte[] input, byte[] output) {
        byte[] apdu = new byte[5 + input.length];
        apdu[0] = cla;
        apdu[1] = ins;
        apdu[2] = p1;
        apdu[3] = p2;
        apdu[4] = (byte) input.length;
        System.arraycopy(input, 0, apdu, 5, input.length);
        byte[] answer = channel < 0 ? SecureElement.SW_NO_CHANNEL : SecureElement.get().transmit(channel, apdu);
        int length = Math.min(answer.length - 2, output.length);
        int sw = ((answer[answer.length - 2] & 0xFF) << 8) | (answer[answer.length - 1] & 0xFF);
        System.arraycopy(answer, 0, output, 0, length);
        return sw == 0x9000 ? length : ~((length << 16) | sw);
    }

    @Implementation
    protected void teeClose() {
        if (channel >= 0) {
            SecureElement.get().closeChannel(channel);
        }
        channel = -1;
    }
}
