package com.veltavio.secure.command.smartone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.command.smartone.data.IssueResultData;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.command.smartone.data.OTPDSResultData;
import com.veltavio.secure.constant.ISecureConstants;
import com.veltavio.secure.media.impl.ATConnector;
import com.veltavio.secure.util.HMACSHA1;
import com.veltavio.secure.util.RSAUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Arrays;

import sim.OtpApplet;
import sim.SecureElement;

/** The OTP commands through ATConnector on the OTP applet of the simulated secure element. */
@RunWith(RobolectricTestRunner.class)
public class OtpCommandsTest {
    static final String SERIAL = "612041000000123";
    static final String DATE = "20240131";

    /** Test helper: the smallest connector, one logical channel on the simulated secure element. */
    static class SimConnector extends ATConnector {
        SimConnector(Context c) {
            super(c, new ISecureConstants() {
                public boolean TEST() { return false; }
                public boolean IsStaging() { return false; }
                public boolean DEBUG() { return true; }
                public int GetTimeout() { return 0; }
                public String GetAIDString() { return null; }
                public byte[] GetAID() { return OtpApplet.AID; }
            }, 17);
        }
        public int Connect() {
            if (m_Channel < 1) m_Channel = SecureElement.get().openLogicalChannel(OtpApplet.AID);
            return m_Channel;
        }
        public int Disconnect() { return 0; }
        public int initialize() { return 0; }
        public int initializeStatus() { return 0; }
        public void _finalize() { }
        public byte[] transmit(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
            return SecureElement.get().transmit(m_Channel, MakeRequest(cla, ins, p1, p2, data, (byte) le));
        }
    }

    static class Result implements ICommandCallback {
        byte[] data;
        String error;
        public void OnError(int code, String msg, String trace) { error = msg + " " + trace; }
        public void OnResult(byte[] response) { data = response; }
    }

    Context ctx;
    KeyPair oneTime;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SecureElement.reset().install(OtpApplet.AID, new OtpApplet());
        oneTime = RSAUtils.GenerateRSA(1024);
    }

    Result run(AbstractCommand cmd) {
        Result r = new Result();
        cmd.run(r);
        return r;
    }

    IssueResultData issue() {
        Result r = run(new IssueOTPCommand(new SimConnector(ctx), SERIAL, DATE,
                RSAUtils.ModulusByteArrayFromPublicKey(oneTime.getPublic(), 1024), ctx));
        assertNull(r.error);
        return new IssueResultData(r.data);
    }

    byte[] otpDs(String serial, int counter, byte[] payload) {
        byte[] c = { 0, 0, (byte) (counter >> 8), (byte) counter };
        Result r = run(new GenerateOTPDSCommand(new SimConnector(ctx), serial, c, payload, ctx));
        assertNull(r.error);
        return r.data;
    }

    @Test
    public void issueThenInfoThenOtpThenDissue() throws Exception {
        IssueResultData issued = issue();
        byte[] otpKey = RSAUtils.RSADecode(oneTime.getPrivate(), issued.getEOtpKey());
        assertEquals(20, otpKey.length);

        OTPDSData info = new OTPDSData(run(new GetInfoCommand(new SimConnector(ctx), "612041", ctx)).data);
        assertEquals(SERIAL, info.getSerialNumber());
        assertEquals(DATE, info.getValid());
        assertEquals(OTPDSData.TYPE_STATE_DS_KEY_EXIST, info.getDsKeyEmpty());

        byte[] payload = "pay".getBytes();
        byte[] raw = otpDs(SERIAL, 100, payload);
        OTPDSResultData first = new OTPDSResultData(raw);
        assertTrue(first.getOtp().matches("[0-9]{6}"));
        // the server side: the OTP is HOTP of the counter under the key it unwraps
        byte[] h = HMACSHA1.digestBytes(new byte[] { 0, 0, 0, 0, 0, 0, 0, 100 }, HMACSHA1.createHMac(otpKey));
        int o = h[19] & 0x0F;
        int code = ((h[o] & 0x7F) << 24 | (h[o + 1] & 0xFF) << 16 | (h[o + 2] & 0xFF) << 8 | (h[o + 3] & 0xFF)) % 1000000;
        assertEquals(String.format("%06d", code), first.getOtp());
        byte[] signed = MutualAuthCommand.concat(SERIAL.getBytes(), new byte[] { 0, 0, 0, 100 },
                Arrays.copyOf(raw, 3), payload);
        assertTrue(RSAUtils.VerifyWithRSASHA1(RSAUtils.PublicKeyFromModulus(issued.getModulus()), signed, first.getSignedData()));
        assertNotEquals(first.getOtp(), new OTPDSResultData(otpDs(SERIAL, 101, null)).getOtp());

        Result dissue = run(new DissueOTPCommand(new SimConnector(ctx), SERIAL, ctx));
        assertNull(dissue.error);
        assertNull(run(new GetInfoCommand(new SimConnector(ctx), "612041", ctx)).data);
    }

    @Test
    public void issueTwiceFailsAndNotIssuedSerialsFail() {
        issue();
        Result again = run(new IssueOTPCommand(new SimConnector(ctx), SERIAL, DATE,
                RSAUtils.ModulusByteArrayFromPublicKey(oneTime.getPublic(), 1024), ctx));
        assertTrue(again.error, again.error.contains("Already Exist Issued Data"));
        String other = "612042000000123";
        Result gen = run(new GenerateOTPDSCommand(new SimConnector(ctx), other, new byte[4], null, ctx));
        assertTrue(gen.error, gen.error.contains("Select File By OC Fail"));
        Result dissue = run(new DissueOTPCommand(new SimConnector(ctx), other, ctx));
        assertTrue(dissue.error, dissue.error.contains("Not Issued Data"));
    }

    @Test
    public void mutualAuthNeedsTheRegisteredApp() {
        Result unregistered = run(new GetInfoCommand(new SimConnector(ctx), "612041", ctx));
        assertTrue(unregistered.error, unregistered.error.contains("MutualAuth Fail : 0x6400"));
        issue();
        PackageInfo app = new PackageInfo();
        app.packageName = "other.app";
        shadowOf(ctx.getPackageManager()).installPackage(app);
        Context other = new ContextWrapper(ctx) {
            public String getPackageName() { return "other.app"; }
        };
        Result r = run(new IssueOTPCommand(new SimConnector(other), "612042000000123", DATE, new byte[128], other));
        assertTrue(r.error, r.error.contains("MutualAuth Fail : 0x6402"));
        r = run(new GetInfoCommand(new SimConnector(other), "612041", other));
        assertTrue(r.error, r.error.contains("MutualAuth Fail : 0x6982"));
    }
}
