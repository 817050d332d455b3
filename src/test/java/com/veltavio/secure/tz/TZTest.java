/*
 * Runs TZSupport and TZConnector under DeviceRunner on a TzDevice. The constants require the TA
 * and PerSO, use an unencrypted TA and point at the OTP applet's AID. One test asks for support
 * before and after the device's SUID is enrolled at the device's servers, and again on a device
 * made with false. The other test initializes the connector, sends a register mutual
 * authentication, and checks the saved SO around Disconnect and CleanSavedSO.
 */
package com.veltavio.secure.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skt.trustzone.sppa.TzDevice;
import com.skt.trustzone.sppa.impl.RootProvisioningDevice;
import com.skt.trustzone.sppa.util.TAUtils;
import com.skt.trustzone.sppa.util.TrustSupport;
import com.skt.trustzone.sppa.util.UUIDUtils;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.command.smartone.MutualAuthCommand;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import sim.DeviceRunner;
import sim.OtpApplet;
import sim.SecureElement;

@RunWith(DeviceRunner.class)
public class TZTest {
    static final String TA = "54750013000100010000000000000016";
    TzDevice device;
    /**
     * GetSPID and GetUUID give the 239812 and TA values that the connector test then checks
     * through TAUtils.
     */
    final ITZConstants constants = new ITZConstants() {
        public int GetSPID() { return 239812; }
        public boolean GetRequiredPerSO() { return true; }
        public boolean GetRequiredTA() { return true; }
        public boolean GetTAEncypted() { return false; }
        public String GetForwardServiceKeyUrl() { return null; }
        public String GetSubscriberUrl() { return null; }
        public String GetSubscriberId() { return null; }
        public String GetUUID() { return TA; }
        public boolean TEST() { return true; }
        public boolean IsStaging() { return false; }
        public boolean DEBUG() { return false; }
        public int GetTimeout() { return 30000; }
        public String GetAIDString() { return SecureElement.BinaryHex.of(OtpApplet.AID); }
        public byte[] GetAID() { return OtpApplet.AID; }
    };

    @After
    public void tearDown() {
        device.close();
        // TrustSupport.supportStatus is static, so it is cleared after each test as well as before
        // each answer.
        TrustSupport.supportStatus = null;
    }

    char answer() throws Exception {
        // Cleared before every run, because support() asks three times in one test and each answer
        // must reflect the device at hand.
        TrustSupport.supportStatus = null;
        List<Character> answers = new ArrayList<>();
        new TZSupport(device.app, constants).run((model, firmware, media, yesNo) -> answers.add(yesNo));
        // The answer arrives asynchronously, so the helper waits on the device until the list
        // holds one.
        device.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Job 5: TZSupport answers Y on the stand-in MobiCore device the SE knows, N for an unknown one and without MobiCore. */
    @Test
    public void support() throws Exception {
        device = new TzDevice(true);
        assertEquals('N', answer());
        RootProvisioningDevice rpd = new RootProvisioningDevice(device.app);
        rpd.Connect();
        device.await(() -> rpd.IsConnected() == 1);
        // Adds the hex form of the provisioned device's SUID to the enrolled set; only after this
        // does the answer turn to Y.
        device.servers.enrolled.add(UUIDUtils.SUIDToHexString(rpd.GetDeviceID().suid()));
        assertEquals('Y', answer());
        // Closed here because the field is reassigned next and tearDown closes only the last
        // device.
        device.close();

        device = new TzDevice(false);
        assertEquals('N', answer());
    }

    /** Job 5: TZConnector provisions, installs and opens the trustlet, carries the OTP commands to the applet, keeps the SO. */
    @Test
    public void connector() throws Exception {
        device = new TzDevice(true);
        List<String> events = new ArrayList<>();
        TZConnector connector = new TZConnector(device.app, constants);
        connector.Initialize(new ISecureStorageCallback() {
            public void OnProgress(int media, int index, int count) { }
            public void OnLoadStorage(int media, boolean loaded) { events.add("load " + media + " " + loaded); }
            public void OnError(int media, int code, String msg) { events.add("error " + media + " " + code); }
            public void OnDestroy(int media) { }
        });
        device.await(() -> !events.isEmpty());
        assertEquals("[load 1 true]", events.toString());
        assertTrue(connector.m_Client.IsOpenTrustlet(TA));
        assertTrue(TAUtils.ExistTLTContainer(239812, TA));
        // GetSUID is static and yields a 47-character string once the connector is up.
        assertEquals(47, TZConnector.GetSUID().length());

        MutualAuthCommand auth = new MutualAuthCommand(connector, device.app);
        auth.mMAType = MutualAuthCommand.MA_TYPE_REGISTER;
        assertEquals(AbstractCommand.SW_RESULT_SUCCESS, AbstractCommand.GetSW(auth.run()));

        connector.Disconnect();
        // Disconnect leaves the SO saved for the TA, and CleanSavedSO with the same constants
        // removes it.
        assertTrue(TAUtils.ExistSavedSO(device.app, TA));
        TZConnector.CleanSavedSO(device.app, constants);
        assertFalse(TAUtils.ExistSavedSO(device.app, TA));
        // A disconnected connector answers transmit with an empty array.
        assertEquals(0, connector.transmit((byte) 0, (byte) 0x84, (byte) 0, (byte) 0, null, 16).length);
    }
}
