/*
 * Robolectric tests for the LG U+ USIM path. setUp gives the telephony shadow operator 45006, a
 * line number, a SIM serial and a device model, resets SecureElement and installs the agent app
 * with the client id and key from CONSTANTS. LGUUSIMSupport and LGUUSIMConnector post their
 * results to the main looper, so every check comes after idle(). Connector outcomes are recorded
 * as strings in events, which lets a test compare the whole sequence of loads and errors at once.
 */
package com.veltavio.secure.usimlgu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.command.smartone.GetInfoCommand;
import com.veltavio.secure.command.smartone.IssueOTPCommand;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.util.RSAUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import sim.AgentApps;
import sim.OtpApplet;
import sim.SecureElement;

@RunWith(RobolectricTestRunner.class)
public class LGUUSIMTest {
    /** Test helper: the LGU constants with the client that the stand-in TSM proxy knows. */
    static final ILGUUSIMConstans CONSTANTS = new ILGUUSIMConstans() {
        public boolean TEST() { return false; }
        public boolean IsStaging() { return false; }
        public boolean DEBUG() { return false; }
        public int GetTimeout() { return 30000; }
        public String GetAIDString() { return "A0000005820000000000000000000016"; }
        // The connector and the SecureElement.isInstalled checks use the same OtpApplet.AID, so
        // both refer to one applet.
        public byte[] GetAID() { return OtpApplet.AID; }
        // The client id and app key match the ones passed to AgentApps.installLgu in setUp.
        public String GetClientID() { return "CLIENT"; }
        public String GetAPPKey() { return "APPKEY"; }
        public String GetUICCIDEncKey() { return "ENC"; }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets one entry per load or error callback, formatted as "<media> loaded <flag>" or "<media>
     * error <code> <msg>". Progress and destroy calls are not recorded, so events.toString()
     * contains only those two kinds.
     */
    private final List<String> events = new ArrayList<>();
    private final ISecureStorageCallback storage = new ISecureStorageCallback() {
        public void OnProgress(int media, int index, int count) { }
        public void OnLoadStorage(int media, boolean loaded) { events.add(media + " loaded " + loaded); }
        public void OnError(int media, int code, String msg) { events.add(media + " error " + code + " " + msg); }
        public void OnDestroy(int media) { }
    };

    @Before
    public void setUp() {
        SecureElement.reset();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("45006");
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(tm).setSimSerialNumber("8982300000000000001");
        ShadowBuild.setModel("LM-V500L");
        AgentApps.installLgu(app, 2, "CLIENT", "APPKEY");
    }

    /**
     * Runs every task queued on the main looper, and only then do posted support answers and
     * storage callbacks reach the lists.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless exactly one answer arrives after a single idle, so an extra or missing callback
     * is caught here.
     */
    private char support() {
        final List<Character> answers = new ArrayList<>();
        new LGUUSIMSupport(app, CONSTANTS).run((model, fw, media, result) -> answers.add(result));
        idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    static class Result implements ICommandCallback {
        byte[] data;
        String error;
        /**
         * The message and trace are joined, so a non-null error means OnError ran at least once.
         */
        public void OnError(int code, String msg, String trace) { error = msg + " " + trace; }
        public void OnResult(byte[] response) { data = response; }
    }

    @Test
    public void supportAnswersFromTheUiccIdAndCachesYes() {
        // With no SIM serial the answer is 'N' and with the serial back it is 'Y'. After the agent
        // is reinstalled with a key that differs from CONSTANTS, the answer must still be 'Y'.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber(null);
        assertEquals('N', support());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8982300000000000001");
        assertEquals('Y', support());
        AgentApps.installLgu(app, 2, "CLIENT", "OTHER-KEY");
        assertEquals('Y', support());
    }

    @Test
    public void connectorIssuesTheAppletAndCarriesTheOtpCommandsOverOpenMobileApi() throws Exception {
        LGUUSIMConnector connector = new LGUUSIMConnector(app, CONSTANTS);
        // Initialize returns 1 at once, but the load result for media 19 arrives only once the
        // looper is idled.
        assertEquals(1, connector.Initialize(storage));
        idle();
        assertEquals("[19 loaded true]", events.toString());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));

        Result issued = new Result();
        // The OTP is issued for this serial and date, together with the modulus of a fresh
        // 1024-bit RSA key.
        new IssueOTPCommand(connector, "612041000000123", "20240131",
                RSAUtils.ModulusByteArrayFromPublicKey(RSAUtils.GenerateRSA(1024).getPublic(), 1024), app).run(issued);
        assertNull(issued.error);
        Result info = new Result();
        // Querying with the six-digit prefix "612041" must return data whose parsed serial is the
        // full serial issued above.
        new GetInfoCommand(connector, "612041", app).run(info);
        assertNull(info.error);
        assertEquals("612041000000123", new OTPDSData(info.data).getSerialNumber());

        connector.requestDeleteApplet();
        idle();
        // Only the last event is checked, because deleting reports error 131600 "AppletDeleted"
        // after the earlier load event.
        assertEquals("19 error 131600 AppletDeleted", events.get(events.size() - 1));
        events.clear();
        // A new connector on the cleared list must issue the applet again and report a single
        // load.
        new LGUUSIMConnector(app, CONSTANTS).Initialize(storage);
        idle();
        assertEquals("[19 loaded true]", events.toString());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void statusCheckReportsAMissingAppletWithoutIssuingIt() {
        // Status only: the missing applet is reported as -1048573 NOT_INSTALLED, and the applet
        // stays absent afterwards.
        new LGUUSIMConnector(app, CONSTANTS).InitializeStatus(storage);
        idle();
        assertEquals("[19 error -1048573 NOT_INSTALLED]", events.toString());
        assertTrue(!SecureElement.get().isInstalled(OtpApplet.AID));
    }
}
