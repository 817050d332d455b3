/*
 * Robolectric tests for the SK Telecom USIM path. Before each test, setUp inserts USIM files, sets
 * operator 45005, installs the SEIO agent, clears the library's static singletons and starts
 * SktServer with an MDN, keys and grants matching CONSTANTS. The work runs off the test thread, so
 * tests poll with SemTest.await, often until the WorkerPoolExecutor is idle as well. Support
 * answers Y, N or E depending on the server's MDN or whether it can be reached. The connector
 * issues the applet, carries the OTP commands and deletes the applet, and an invalid smart card
 * result is also fed straight into the connection.
 */
package com.veltavio.secure.usimskt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SemTest;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.command.smartone.GetInfoCommand;
import com.veltavio.secure.command.smartone.IssueOTPCommand;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.util.RSAUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sim.AgentApps;
import sim.OtpApplet;
import sim.SecureElement;
import sim.SktServer;
import sim.UsimFiles;

@RunWith(RobolectricTestRunner.class)
public class SKTUSIMTest {
    /** Test helper: the SKT constants with the keys that the stand-in servers know. */
    static final ISKTUSIMConstants CONSTANTS = new ISKTUSIMConstants() {
        public boolean TEST() { return false; }
        public boolean IsStaging() { return false; }
        public boolean DEBUG() { return false; }
        public int GetTimeout() { return 30000; }
        public String GetAIDString() { return "A0000005820000000000000000000016"; }
        // The connector and the SecureElement.isInstalled checks use the same OtpApplet.AID.
        public byte[] GetAID() { return OtpApplet.AID; }
        public String GetAPPKey() { return "APP-KEY"; }
        public String GetSTID() { return "ST-0001"; }
        public String GetClientID() { return "CLIENT"; }
        public String GetClientKey1() { return "CLIENT-KEY-ONE"; }
        public String GetClientKey2() { return "CLIENT-KEY-TWO"; }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final ISecureStorageCallback storage = new ISecureStorageCallback() {
        public void OnProgress(int media, int index, int count) { }
        public void OnLoadStorage(int media, boolean loaded) { events.add(media + " loaded " + loaded); }
        public void OnError(int media, int code, String msg) { events.add(media + " error " + code + " " + msg); }
        public void OnDestroy(int media) { }
    };
    /**
     * A new server is started in setUp and stopped in tearDown, so each test gets its own.
     */
    private SktServer server;

    @Before
    public void setUp() throws Exception {
        SecureElement.reset();
        // The USIM carries these two identifiers and the SmartPay applet AID before the agent and
        // server are set up.
        UsimFiles.insert("89820512345678901234", "450051234567890", AppletFeatures.AID_MOBILETOUCH_SMARTPAY, 0, 0);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("45005");
        shadowOf(tm).setLine1Number("+821012345678");
        AgentApps.installSeio(app, "1.0");
        // These static fields would otherwise keep the objects built by an earlier test in the
        // same JVM, along with that test's app and server. Nulling them makes each test build them
        // again.
        GlobalRepository.instance = null;
        USPManager.instance = null;
        OTAManager.instance = null;
        SEIO.instance = null;
        Perso.instance = null;
        server = new SktServer().start();
        // This is the line number set above in domestic form: "+821012345678" loses "+82" and
        // gains a leading 0, giving "01012345678". Any other MDN makes support answer 'N'.
        server.mdn = "01012345678";
        server.appKey = CONSTANTS.GetAPPKey();
        server.clientKey1 = CONSTANTS.GetClientKey1();
        server.clientKey2 = CONSTANTS.GetClientKey2();
        // Grants the app package, under the STID, the SEIO and Perso APIs and access to the applet
        // AID from CONSTANTS.
        server.grant(app.getPackageName(), CONSTANTS.GetSTID(), new String[] { "APPLET_SEIO", "APPLET_PERSO" },
                new String[] { CONSTANTS.GetAIDString() }, new String[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private char support() throws InterruptedException {
        final List<Character> answers = new ArrayList<>();
        new SKTUSIMSupport(app, CONSTANTS).run((model, fw, media, result) -> answers.add(result));
        // The answer may arrive on another thread, so the method waits until exactly one is
        // present instead of idling a looper.
        SemTest.await(() -> answers.size() == 1);
        return answers.get(0);
    }

    static class Result implements ICommandCallback {
        byte[] data;
        String error;
        /**
         * The message and trace are joined, so a non-null error means OnError ran.
         */
        public void OnError(int code, String msg, String trace) { error = msg + " " + trace; }
        public void OnResult(byte[] response) { data = response; }
    }

    @Test
    public void supportAnswersFromTheAvailabilityServer() throws Exception {
        server.mdn = "01099999999";
        assertEquals('N', support());
        server.mdn = "01012345678";
        assertEquals('Y', support());
    }

    @Test
    public void connectorIssuesTheAppletAndCarriesTheOtpCommands() throws Exception {
        SKTUSIMConnector connector = new SKTUSIMConnector(app, CONSTANTS);
        assertEquals(1, connector.Initialize(storage));
        // Waits for both the media 17 load event and an idle worker pool, so that the OTP commands
        // below do not overlap background work.
        SemTest.await(() -> events.contains("17 loaded true") && !WorkerPoolExecutor.getInstance().isWorking());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));

        Result issued = new Result();
        new IssueOTPCommand(connector, "612041000000123", "20240131",
                RSAUtils.ModulusByteArrayFromPublicKey(RSAUtils.GenerateRSA(1024).getPublic(), 1024), app).run(issued);
        assertNull(issued.error);
        Result info = new Result();
        new GetInfoCommand(connector, "612041", app).run(info);
        assertNull(info.error);
        assertEquals("612041000000123", new OTPDSData(info.data).getSerialNumber());

        // Deleting reports error 131600 "AppletDeleted" through the storage callback and removes
        // the applet.
        connector.DeleteApplet();
        SemTest.await(() -> events.contains("17 error 131600 AppletDeleted"));
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void statusCheckReportsAMissingAppletWithoutIssuingIt() throws Exception {
        new SKTUSIMConnector(app, CONSTANTS).InitializeStatus(storage);
        // Waiting for an idle pool as well as the first event ensures the list holds every event
        // before the exact comparison.
        SemTest.await(() -> !events.isEmpty() && !WorkerPoolExecutor.getInstance().isWorking());
        assertEquals("[17 error -1048573 NOT_INSTALLED]", events.toString());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void supportAnswersEWhenTheServerCannotBeReached() throws Exception {
        // Points the server host at port 1 on the loopback address, where the connection fails, so
        // support answers 'E'.
        System.setProperty("sop.host." + SktServer.HOST, "http://127.0.0.1:1");
        assertEquals('E', support());
    }

    @Test
    public void anInvalidSmartCardIsReportedOnce() {
        SKTUSIMConnector connector = new SKTUSIMConnector(app, CONSTANTS);
        // The callback is set directly instead of through Initialize, so the result below reaches
        // it without any applet setup.
        connector.m_StorageLoaderCallback = storage;
        connector.connection.onResultAPI(SEMResultData.getInstance(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS,
                APIResultCode.ERROR_INVALID_SMARTCARD, null));
        // A single invalid smart card result must produce exactly one event, code -268303868 with
        // message 933.
        assertEquals("[17 error -268303868 933]", events.toString());
    }
}
