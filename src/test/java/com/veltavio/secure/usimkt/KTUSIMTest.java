/*
 * Tests the USIM support check and KTUSIMConnector against SecureElement. The telephony shadow is
 * set to a ready SIM, and AgentApps installs an agent at version 2.1.5 with the two keys that
 * CONSTANTS returns. Each step idles the main looper before reading answers or events. CONSTANTS
 * and Result are public because OtpCommandsTest reuses them.
 */
package com.veltavio.secure.usimkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.kt.ollehusimmanager.KTClientService;
import com.kt.ollehusimmanager.rcvdata.UsimInfo;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.AbstractCommand;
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

import sim.AgentApps;
import sim.OtpApplet;
import sim.SecureElement;

@RunWith(RobolectricTestRunner.class)
public class KTUSIMTest {
    /** Test helper: the KT constants with the keys that the stand-in agent knows. */
    public static final IKTUSIMConstants CONSTANTS = new IKTUSIMConstants() {
        public boolean TEST() { return false; }
        public boolean IsStaging() { return false; }
        public boolean DEBUG() { return false; }
        public int GetTimeout() { return 30000; }
        public String GetAIDString() { return "A0000005820000000000000000000016"; }
        public byte[] GetAID() { return OtpApplet.AID; }
        // These are the same strings that setUp passes to AgentApps.installKt.
        public String GetAIDKey(Context context) { return "AID-KEY"; }
        public String GetUFINKey(Context context) { return "UFIN-KEY"; }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends "media loaded flag" or "media error code message", so a whole run can
     * be compared as one list string.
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
        shadowOf(tm).setNetworkOperator("45008");
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        AgentApps.installKt(app, 21, "2.1.5", "UFIN-KEY", "AID-KEY");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private char support() {
        final List<Character> answers = new ArrayList<>();
        // run receives model, firmware, media and a one-character answer; only the answer is kept,
        // and exactly one must have arrived after idling.
        new KTUSIMSupport(app, CONSTANTS).run((model, fw, media, result) -> answers.add(result));
        idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** Test helper: what a command answered. */
    public static class Result implements ICommandCallback {
        public byte[] data;
        public String error;
        /**
         * Each callback sets only its own field, so a Result made per command holds either data or
         * an error.
         */
        public void OnError(int code, String msg, String trace) { error = msg + " " + trace; }
        public void OnResult(byte[] response) { data = response; }
    }

    private static Result run(AbstractCommand command) {
        Result result = new Result();
        command.run(result);
        return result;
    }

    @Test
    public void supportAnswersFromTheSimModel() {
        assertEquals('Y', support());
        // Replacing the static card info with another model turns the answer to N.
        KTClientService.card = new UsimInfo("[XX-N0000]", "OTHER");
        assertEquals('N', support());
    }

    @Test
    public void supportAnswersVForAnOldManagerAndNWithoutAHandle() {
        // Reinstalling the agent at 2.1.0 gives V, while 2.1.5 with the SIM absent gives N.
        AgentApps.installKt(app, 21, "2.1.0", "UFIN-KEY", "AID-KEY");
        assertEquals('V', support());
        AgentApps.installKt(app, 21, "2.1.5", "UFIN-KEY", "AID-KEY");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals('N', support());
    }

    @Test
    public void connectorCreatesTheMissingAppletAndCarriesTheOtpCommands() throws Exception {
        KTUSIMConnector connector = new KTUSIMConnector(app, CONSTANTS);
        // Initialize returns 1 before any callback runs. The load event for media 18 appears only
        // after idling, and by then the missing applet has been created.
        assertEquals(1, connector.Initialize(storage));
        idle();
        assertEquals("[18 loaded true]", events.toString());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));

        Result issued = run(new IssueOTPCommand(connector, "612041000000123", "20240131",
                RSAUtils.ModulusByteArrayFromPublicKey(RSAUtils.GenerateRSA(1024).getPublic(), 1024), app));
        assertNull(issued.error);
        // GetInfo through a second, new connector finds the serial issued through the first,
        // because the issued data lives in SecureElement.
        Result info = run(new GetInfoCommand(new KTUSIMConnector(app, CONSTANTS), "612041", app));
        assertNull(info.error);
        assertEquals("612041000000123", new OTPDSData(info.data).getSerialNumber());

        // The applet is gone once the looper is idled after requestDeleteApplet.
        connector.requestDeleteApplet();
        idle();
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void finalizingAnOlderConnectorLeavesTheNewerOnesLibrary() {
        KTUSIMConnector older = new KTUSIMConnector(app, CONSTANTS);
        older.Initialize(storage);
        idle();
        KTUSIMConnector newer = new KTUSIMConnector(app, CONSTANTS);
        newer.Initialize(storage);
        idle();
        // Finalizing the older connector after the newer one initialized must not cut off the
        // newer one. Its GetInfo still reaches the applet and fails only at mutual authentication
        // with 0x6400, the same status an app gets before any issue.
        older.Finalize();
        Result info = run(new GetInfoCommand(newer, "612041", app));
        assertTrue(info.error, info.error.contains("MutualAuth Fail : 0x6400"));
    }

    @Test
    public void statusCheckReportsAMissingAppletWithoutCreatingIt() {
        // InitializeStatus only reports: with no applet it sends an error carrying NOT_INSTALLED
        // and leaves the applet uninstalled.
        new KTUSIMConnector(app, CONSTANTS).InitializeStatus(storage);
        idle();
        assertEquals("[18 error -1048573 NOT_INSTALLED]", events.toString());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }
}
