/*
 * Runs the OTP command classes end to end on the OTP applet held by SecureElement, through a
 * connector from ConnectManager.CreateConnector with KTUSIMTest.CONSTANTS. setUp makes the SIM
 * ready and installs the agent app with the same two keys those constants return. It also makes a
 * 1024-bit RSA pair: the public modulus is sent at issue, and the private key unwraps the returned
 * OTP key. Every command gets a newly initialized connector, and run() finalizes its card
 * afterwards, so state carries between commands only through SecureElement.
 */
package com.veltavio.secure.command.smartone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.command.smartone.data.IssueResultData;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.command.smartone.data.OTPDSResultData;
import com.veltavio.secure.media.ConnectManager;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.usimkt.KTUSIMTest;
import com.veltavio.secure.usimkt.KTUSIMTest.Result;
import com.veltavio.secure.util.HMACSHA1;
import com.veltavio.secure.util.RSAUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Arrays;

import sim.AgentApps;
import sim.SecureElement;

/** The OTP commands through a real connector (KT USIM) on the OTP applet of the simulated secure element. */
@RunWith(RobolectricTestRunner.class)
public class OtpCommandsTest {
    static final String SERIAL = "612041000000123";
    static final String DATE = "20240131";

    Context ctx;
    KeyPair oneTime;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SecureElement.reset();
        TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("45008");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        AgentApps.installKt((Application) ctx, 21, "2.1.5", "UFIN-KEY", "AID-KEY");
        oneTime = RSAUtils.GenerateRSA(1024);
    }

    /** The KT USIM connector as SOPService makes it, initialized: its agent issues the applet. */
    IConnector connector() {
        IConnector connector = ConnectManager.CreateConnector(ctx, KTUSIMTest.CONSTANTS);
        // A one-element array lets the anonymous callback record the result; it stays null if
        // neither OnLoadStorage nor OnError fires.
        final String[] outcome = { null };
        connector.Initialize(new ISecureStorageCallback() {
            public void OnProgress(int media, int index, int count) { }
            public void OnLoadStorage(int media, boolean ok) { outcome[0] = "loaded"; }
            public void OnError(int media, int code, String msg) { outcome[0] = msg; }
            public void OnDestroy(int media) { }
        });
        // The main looper is idled before the "loaded" check so that a report posted there by
        // Initialize has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded", outcome[0]);
        return connector;
    }

    Result run(AbstractCommand cmd) {
        Result r = new Result();
        cmd.run(r);
        // Finalize releases the connector's card after each command, since each call to
        // connector() opens a new one.
        cmd.m_Card.Finalize();
        return r;
    }

    IssueResultData issue() {
        Result r = run(new IssueOTPCommand(connector(), SERIAL, DATE,
                RSAUtils.ModulusByteArrayFromPublicKey(oneTime.getPublic(), 1024), ctx));
        assertNull(r.error);
        return new IssueResultData(r.data);
    }

    byte[] otpDs(String serial, int counter, byte[] payload) {
        // Packs the counter big-endian into 4 bytes using only its low 16 bits: 100 becomes
        // {0,0,0,100} and 300 becomes {0,0,1,44}.
        byte[] c = { 0, 0, (byte) (counter >> 8), (byte) counter };
        Result r = run(new GenerateOTPDSCommand(connector(), serial, c, payload, ctx));
        assertNull(r.error);
        return r.data;
    }

    @Test
    public void issueThenInfoThenOtpThenDissue() throws Exception {
        IssueResultData issued = issue();
        // The OTP key comes back RSA-wrapped under the one-time key and unwraps to 20 bytes.
        byte[] otpKey = RSAUtils.RSADecode(oneTime.getPrivate(), issued.getEOtpKey());
        assertEquals(20, otpKey.length);

        OTPDSData info = new OTPDSData(run(new GetInfoCommand(connector(), "612041", ctx)).data);
        assertEquals(SERIAL, info.getSerialNumber());
        assertEquals(DATE, info.getValid());
        // After issue, GetInfo returns the serial and validity date given at issue and shows that
        // the DS key exists.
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
        // The signature covers, in this order, the serial, the 4-byte counter, the first 3 bytes
        // of the raw response and the payload. It is checked with RSA-SHA1 under the modulus
        // returned by the issue.
        byte[] signed = MutualAuthCommand.concat(SERIAL.getBytes(), new byte[] { 0, 0, 0, 100 },
                Arrays.copyOf(raw, 3), payload);
        assertTrue(RSAUtils.VerifyWithRSASHA1(RSAUtils.PublicKeyFromModulus(issued.getModulus()), signed, first.getSignedData()));
        // Counter 101 without a payload must give a different OTP.
        assertNotEquals(first.getOtp(), new OTPDSResultData(otpDs(SERIAL, 101, null)).getOtp());

        Result dissue = run(new DissueOTPCommand(connector(), SERIAL, ctx));
        assertNull(dissue.error);
        // After dissue, GetInfo returns no data.
        assertNull(run(new GetInfoCommand(connector(), "612041", ctx)).data);
    }

    @Test
    public void issueTwiceFailsAndNotIssuedSerialsFail() {
        issue();
        Result again = run(new IssueOTPCommand(connector(), SERIAL, DATE,
                RSAUtils.ModulusByteArrayFromPublicKey(oneTime.getPublic(), 1024), ctx));
        // A second issue of the same serial is refused; the error text also serves as the
        // assertion message.
        assertTrue(again.error, again.error.contains("Already Exist Issued Data"));
        // A serial with a different leading six digits, never issued, so generate and dissue on it
        // each fail with their own message.
        String other = "612042000000123";
        Result gen = run(new GenerateOTPDSCommand(connector(), other, new byte[4], null, ctx));
        assertTrue(gen.error, gen.error.contains("Select File By OC Fail"));
        Result dissue = run(new DissueOTPCommand(connector(), other, ctx));
        assertTrue(dissue.error, dissue.error.contains("Not Issued Data"));
    }

    @Test
    public void mutualAuthNeedsTheRegisteredApp() {
        // Before any issue, the mutual authentication that GetInfo runs fails with 0x6400.
        Result unregistered = run(new GetInfoCommand(connector(), "612041", ctx));
        assertTrue(unregistered.error, unregistered.error.contains("MutualAuth Fail : 0x6400"));
        issue();
        PackageInfo app = new PackageInfo();
        app.packageName = "other.app";
        shadowOf(ctx.getPackageManager()).installPackage(app);
        // Wraps the test context and changes only getPackageName, so the commands run as
        // "other.app", which the shadow package manager now holds.
        Context other = new ContextWrapper(ctx) {
            public String getPackageName() { return "other.app"; }
        };
        Result r = run(new IssueOTPCommand(connector(), "612042000000123", DATE, new byte[128], other));
        // With SERIAL already issued for the test app, both commands from the other package fail
        // mutual authentication, each with its own status word.
        assertTrue(r.error, r.error.contains("MutualAuth Fail : 0x6402"));
        r = run(new GetInfoCommand(connector(), "612041", other));
        assertTrue(r.error, r.error.contains("MutualAuth Fail : 0x6982"));
    }
}
