/*
 * Runs TAPConnector against a reset Tee and SecureElement, with a TamServer behind StubServer. The
 * supporter answers Y, Initialize installs the OTP applet and reports a loaded storage on media 2,
 * and a register mutual authentication succeeds through the connector. After Disconnect, transmit
 * returns an empty array. The second test feeds a failed install outcome straight to the connector
 * and checks the error it reports.
 */
package com.veltavio.secure.tap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talnobex.components.thpagent.event.Outcome;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.command.smartone.MutualAuthCommand;
import com.veltavio.secure.media.ConnectManager;
import com.veltavio.smartonepass.constant.TAPConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sim.OtpApplet;
import sim.SecureElement;
import sim.StubServer;
import sim.TamServer;
import sim.Tee;

@RunWith(RobolectricTestRunner.class)
public class TAPConnectorTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the storage callback with one entry per load or error report, so that whole
     * sequences can be compared as strings.
     */
    final List<String> events = new ArrayList<>();
    final TAPConstants constants = new TAPConstants();
    final ISecureStorageCallback callback = new ISecureStorageCallback() {
        public void OnProgress(int media, int index, int count) { }
        public void OnLoadStorage(int media, boolean loaded) { events.add("load " + media + " " + loaded); }
        public void OnError(int media, int code, String msg) { events.add("error " + media + " " + code); }
        public void OnDestroy(int media) { }
    };
    HttpServer tam;

    @Before
    public void setUp() throws Exception {
        Tee.reset();
        SecureElement.reset();
        tam = StubServer.start(TamServer.HOST, new TamServer());
    }

    @After
    public void tearDown() {
        tam.stop(0);
    }

    /**
     * Polls up to 200 times 50 ms, about 10 seconds, idling the main looper each round, and
     * returns once any event exists. It asserts nothing, so callers check the events themselves.
     */
    void await() throws InterruptedException {
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void supportsInstallsOpensAndCarriesOtpCommands() throws Exception {
        List<Character> answers = new ArrayList<>();
        ConnectManager.CreateSupporter(context, constants).run((model, firmware, media, yesNo) -> answers.add(yesNo));
        assertEquals('Y', (char) answers.get(0));

        // The cast shows that CreateConnector yields a TAPConnector for these constants.
        TAPConnector connector = (TAPConnector) ConnectManager.CreateConnector(context, constants);
        connector.Initialize(callback);
        await();
        assertEquals("[load 2 true]", events.toString());
        assertTrue(connector.m_Client.IsValid());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));

        MutualAuthCommand auth = new MutualAuthCommand(connector, context);
        auth.mMAType = MutualAuthCommand.MA_TYPE_REGISTER;
        byte[] response = auth.run();
        assertEquals(AbstractCommand.SW_RESULT_SUCCESS, AbstractCommand.GetSW(response));
        connector.Disconnect();
        // A disconnected connector answers this APDU with an empty array rather than throwing.
        assertArrayEquals(new byte[0], connector.transmit((byte) 0, (byte) 0x84, (byte) 0, (byte) 0, null, 16));
    }

    @Test
    public void aFailedInstallReachesTheStorageCallback() throws Exception {
        TAPConnector connector = new TAPConnector(context, constants);
        connector.Initialize(callback);
        await();
        // Drops the events from Initialize so that only the report caused by the failed outcome is
        // compared.
        events.clear();
        connector.onInstallTACompleted(new Outcome(new Exception("no TEE")));
        assertEquals("[error 2 -1048573]", events.toString());
        assertEquals(0, connector.ConnectionStatus());
    }
}
