/*
 * Exercises UsimLib end to end under Robolectric against the SecureElement and an agent app
 * installed by AgentApps. Each test resets the SecureElement and marks the SIM ready. It then
 * calls initialize, which installs the agent and calls UFIN_Initialize, then idles the main looper
 * so the connect callback has fired before any assertion. Synchronous calls return an int result
 * code and fill caller-supplied arrays. The OTA calls (UFIN_SD_Create, UFIN_SD_Delete,
 * UFIN_GetUsimInfo) instead post Messages to the handler, whose codes and objects are recorded in
 * order. The handle filled by UFIN_GetHandle is passed to every later call.
 */
package com.kt.ollehusimmanager.otaclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.kt.ollehusimmanager.KTClientService;
import com.kt.ollehusimmanager.rcvdata.UsimInfo;

import java.util.ArrayList;
import java.util.Arrays;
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
public class UsimLibTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds connection callbacks ("connected", "fail <code>") and handler message codes as strings
     * in arrival order, so one list shows how both kinds interleave.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only non-null message objects land here: a UsimInfo on success, or the error code as a
     * String once the library is finalized.
     */
    private final List<Object> results = new ArrayList<>();
    private final UsimLib lib = new UsimLib();
    private final UFinConnection connection = new UFinConnection() {
        @Override
        public void onServiceConnected() {
            events.add("connected");
        }

        @Override
        public void onServiceConnectFail(String errorCode) {
            events.add("fail " + errorCode);
        }
    };
    /**
     * Bound to the main looper, so posted messages reach it only when a test idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(String.valueOf(msg.what));
            if (msg.obj != null) {
                results.add(msg.obj);
            }
        }
    };

    @Before
    public void setUp() {
        // The SecureElement is shared state; without the reset, an applet installed by one test
        // would still be present in the next.
        SecureElement.reset();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /**
     * The agent always accepts "UFIN-KEY" and "AID-KEY"; passing another key makes the connect
     * fail, and versionCode/versionName drive the service version checks.
     */
    private void initialize(int versionCode, String versionName, String key) {
        AgentApps.installKt(app, versionCode, versionName, "UFIN-KEY", "AID-KEY");
        lib.UFIN_Initialize(app, key, true, connection);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeSelectTransmitOtaAndFinalize() {
        initialize(21, "2.1.5", "UFIN-KEY");
        assertEquals(Arrays.asList("connected"), events);
        StringBuilder version = new StringBuilder();
        assertEquals(0, lib.UFIN_GetVersion(version));
        assertEquals("2.1.5", version.toString());
        // A 57-byte buffer receives the handle; handleLen[0] gets the number of bytes written.
        byte[] handle = new byte[57];
        int[] handleLen = new int[1];
        assertEquals(0, lib.UFIN_GetHandle(handle, handleLen));

        events.clear();
        lib.UFIN_SD_Create(handle, OtpApplet.AID, "AID-KEY", "OT", "0125", handler);
        shadowOf(Looper.getMainLooper()).idle();
        // Creation posts two 100 messages before the final 200, and this exact sequence is pinned.
        assertEquals(Arrays.asList("100", "100", "200"), events);
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));

        byte[] channel = new byte[1];
        assertEquals(0, lib.UFIN_Open(handle, channel, new int[1]));
        byte[] out = new byte[512];
        int[] outLen = new int[1];
        assertEquals(0, lib.UFIN_Select(handle, OtpApplet.AID, "AID-KEY", out, outLen, channel));
        assertArrayEquals(new byte[] { 0x6F, 0x35 }, Arrays.copyOf(out, 2));
        // CLA ORs 0x80 with the channel returned by UFIN_Open, so the command goes to that logical
        // channel; outLen is reused for the response length.
        byte[] apdu = { (byte) (0x80 | channel[0]), (byte) 0x84, 0, 0, 0x10 };
        assertEquals(0, lib.UFIN_Transmit(handle, apdu, apdu.length, out, outLen));
        // The trailing status word sits at outLen-2 and must be 90 00.
        assertArrayEquals(new byte[] { (byte) 0x90, 0 }, Arrays.copyOfRange(out, outLen[0] - 2, outLen[0]));
        assertEquals(0, lib.UFIN_Close(handle, channel[0]));

        events.clear();
        results.clear();
        // Both requests are queued before a single idle; the test expects the first recorded
        // object to be the UsimInfo and the final code to be delete's 200.
        lib.UFIN_GetUsimInfo(handle, handler);
        lib.UFIN_SD_Delete(handle, OtpApplet.AID, "AID-KEY", "OT", "0125", handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[GE-L1650]", ((UsimInfo) results.get(0)).getUsimModel());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
        assertEquals("200", events.get(events.size() - 1));

        lib.UFIN_Finalize();
        // After UFIN_Finalize, synchronous calls return 7007, and an asynchronous call reports the
        // same code as a 300 message whose obj is "7007".
        assertEquals(7007, lib.UFIN_GetHandle(handle, handleLen));
        events.clear();
        lib.UFIN_GetUsimInfo(handle, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("300"), events);
        assertEquals("7007", results.get(results.size() - 1));
    }

    @Test
    public void csnAndCinAreTheCardsAndNeedTheHandle() {
        initialize(21, "2.1.5", "UFIN-KEY");
        byte[] handle = new byte[57];
        lib.UFIN_GetHandle(handle, new int[1]);
        byte[] out = new byte[64];
        int[] outLen = new int[1];
        // The two cards are set one after the other through the KTClientService statics, so each
        // read must reflect the current values, not the first card's.
        for (String[] card : new String[][] { { "8A3100C4E2F05B77", "0301" }, { "47900312A5C0B7E1", "0300" } }) {
            KTClientService.csn = card[0];
            KTClientService.cin = card[1];
            assertEquals(0, lib.UFIN_GetCSN(handle, out, outLen));
            assertEquals(card[0], new String(out, 0, outLen[0]));
            assertEquals(0, lib.UFIN_GetCIN(handle, out, outLen));
            assertEquals(card[1], new String(out, 0, outLen[0]));
        }
        // An array never filled by UFIN_GetHandle is refused with ERR_HANDLE for both calls.
        assertEquals(KTClientService.ERR_HANDLE, lib.UFIN_GetCSN(new byte[57], out, outLen));
        assertEquals(KTClientService.ERR_HANDLE, lib.UFIN_GetCIN(new byte[57], out, outLen));
    }

    @Test
    public void refusedKeyFailsTheConnection() {
        initialize(21, "2.1.5", "OTHER-KEY");
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("fail "));
        // A refused key leaves the library unconnected, so GetVersion answers 7007.
        assertEquals(7007, lib.UFIN_GetVersion(new StringBuilder()));
    }

    @Test
    public void upgradeIsAFailureButKeepsTheServiceAndOldVersionsAreRefused() {
        // Version 20 / "2.1.0" is reported as a connect failure, yet GetVersion returns 7004
        // rather than 7007.
        initialize(20, "2.1.0", "UFIN-KEY");
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("fail "));
        assertEquals(7004, lib.UFIN_GetVersion(new StringBuilder()));
    }

    @Test
    public void aNewerServiceWithATwoDigitPartIsSupported() {
        // "2.1.10" must pass; compared as strings it would rank below "2.1.5", so the parts have
        // to be compared as numbers.
        initialize(21, "2.1.10", "UFIN-KEY");
        StringBuilder version = new StringBuilder();
        assertEquals(0, lib.UFIN_GetVersion(version));
        assertEquals("2.1.10", version.toString());
    }

    @Test
    public void serviceErrorOfAnOtaRequestReachesTheHandlerAs300() {
        initialize(21, "2.1.5", "UFIN-KEY");
        byte[] handle = new byte[57];
        lib.UFIN_GetHandle(handle, new int[1]);
        events.clear();
        // Deleting an applet that was never created makes the service fail, which reaches the
        // handler as a final 300.
        lib.UFIN_SD_Delete(handle, OtpApplet.AID, "AID-KEY", "OT", "0125", handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("300", events.get(events.size() - 1));
    }
}
