package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.manage.Applet;
import com.cysanix.smarttouch.sem.manage.CertiUSIM;
import com.cysanix.smarttouch.sem.std.Credit;
import com.cysanix.smarttouch.sem.std.MobileTouch;
import com.cysanix.smarttouch.sem.std.MoblieCredit;
import com.cysanix.smarttouch.sem.std.Royalty;
import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;
import com.cysanix.smarttouch.sem.telco.Auth;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cymetor.utils.AES;
import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.Util;
import sim.AgentApps;
import sim.Host;
import sim.OtpApplet;
import sim.SecureElement;
import sim.SktServer;
import sim.UsimFiles;

@RunWith(RobolectricTestRunner.class)
public class SemTest {
    static final String ST_ID = "ST-0001", ICCID = "89820512345678901234", IMSI = "450051234567890";
    static final String OTP = "A0000005820000000000000000000016", CARD1 = "A0000000031010", CARD2 = "A0000000041010";

    private final Application app = RuntimeEnvironment.getApplication();
    private SktServer server;

    /** Test helper: records what a component tells its client. */
    static class Client implements SEManagerConnection {
        final List<String> states = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        final List<SEMResultData> results = new ArrayList<>();
        public void onServiceConnected(String compId) { states.add(compId + " 50"); }
        public void onServiceDisconnected(String compId, int state) { states.add(compId + " " + state); }
        public void onDispatchAPI(SEMDispatchData data) { progress.add(data.getStatus()); }
        public void onResultAPI(SEMResultData data) { results.add(data); }
    }

    private final Client client = new Client();

    @Before
    public void setUp() throws Exception {
        SecureElement.reset();
        UsimFiles.insert(ICCID, IMSI, AppletFeatures.AID_MOBILETOUCH_SMARTPAY, 5000, 3000);
        AgentApps.installSeio(app, "1.0");
        GlobalRepository.instance = null;
        USPManager.instance = null;
        OTAManager.instance = null;
        SEIO.instance = null;
        Perso.instance = null;
        Applet.instance = null;
        Credit.sInstance = null;
        Royalty.instance = null;
        MoblieCredit.instance = null;
        MobileTouch.instance = null;
        CertiUSIM.instance = null;
        TransportationWithoutRight.instance = null;
        Auth.instance = null;
        server = new SktServer().start();
        server.jumin = "8001011234567";
        server.grant(app.getPackageName(), ST_ID,
                new String[] { "APPLET_SEIO", "APPLET_PERSO", "MGR_APPLET", "MGR_CERTI_USIM", "STD_CRD", "STD_MCD", "STD_MBT",
                    "STD_RYT", "TELCO_AUTH" },
                new String[] { OTP, CARD1, CARD2 }, new String[] { "MBS:05" });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private <T extends AbstractSEM> T connect(T sem) throws InterruptedException {
        sem.initialize("APP-KEY", ST_ID, client);
        await(() -> client.states.contains(sem.getCompID() + " 50"));
        return sem;
    }

    /** Waits for the next result of this type and answers its code (and data). */
    private SEMResultData result(APITypeCode type) throws InterruptedException {
        await(() -> client.results.stream().anyMatch(r -> r.getType() == type));
        SEMResultData result = client.results.stream().filter(r -> r.getType() == type).findFirst().get();
        client.results.remove(result);
        return result;
    }

    private String status(Perso perso, String aid) throws InterruptedException {
        perso.getFirstPersoStatus(aid);
        SEMResultData result = result(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS);
        assertEquals(APIResultCode.SUCCESS, result.getResultCode());
        return (String) result.getData();
    }

    @Test
    public void seioConnectsTransmitsAndDisconnects() throws Exception {
        SEIO seio = connect(SEIO.getInstance(app));
        assertTrue(seio.connect() > 0);
        byte[] rpdu = new byte[257];
        assertEquals(2, seio.transmit(BinaryUtil.parseHexString("00A4000C022FE2"), rpdu));
        assertEquals(12, seio.transmit(BinaryUtil.parseHexString("00B000000A"), rpdu));
        assertEquals("982850214365870921439000", BinaryUtil.toHexString(rpdu, 0, 12));
        byte[] atr = new byte[64];
        int atrLength = seio.getATR(atr);
        assertArrayEquals(SecureElement.get().getAtr(), java.util.Arrays.copyOf(atr, atrLength));
        assertEquals(0, seio.disconnect());
        assertEquals(-1, seio.transmit(BinaryUtil.parseHexString("00B000000A"), rpdu));
    }

    @Test
    public void persoIssuesTheMissingAppletAndDeletesIt() throws Exception {
        Perso perso = connect(Perso.getInstance(app));
        assertEquals("NONE", status(perso, OTP));

        perso.requestIssueApplet(OTP, "100");
        SEMResultData issued = result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET);
        assertEquals(APIResultCode.SUCCESS, issued.getResultCode());
        assertEquals("90", client.progress.get(client.progress.size() - 1)); // no "100": the result ends the issue
        assertTrue(SecureElement.get().applet(OtpApplet.AID) instanceof OtpApplet);
        assertEquals("INSTALLED", status(perso, OTP));

        perso.requestDeleteApplet(OTP, "100");
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET).getResultCode());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
        assertEquals("DELETED", status(perso, OTP));
    }
    private void issue(String aid) throws InterruptedException {
        Perso perso = connect(Perso.getInstance(app));
        perso.requestIssueApplet(aid, "100");
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET).getResultCode());
    }

    @Test
    public void appletLocksAndUnlocksTheIssuedApplet() throws Exception {
        issue(OTP);
        Object otp = SecureElement.get().applet(OtpApplet.AID);
        Applet applet = connect(Applet.getInstance(app));
        applet.requestLockApplet(OTP, "100");
        SEMResultData locked = result(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET);
        assertEquals(APIResultCode.SUCCESS, locked.getResultCode());
        assertTrue(((String) locked.getData()).startsWith("T"));
        assertEquals("LOCKED", status(Perso.getInstance(app), OTP));

        applet.requestUnLockApplet(OTP, "100");
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET).getResultCode());
        assertSame(otp, SecureElement.get().applet(OtpApplet.AID));
    }

    @Test
    public void creditCardsAreIssuedListedChosenAndBlocked() throws Exception {
        Credit credit = connect(Credit.getInstance(app));
        for (String aid : new String[] { CARD1, CARD2 }) {
            credit.requestIssueMCard(aid, "100");
            assertEquals(APIResultCode.SUCCESS, result(APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD).getResultCode());
            credit.requestSetPPSE(aid, "100");
            assertEquals(APIResultCode.SUCCESS, result(APITypeCode.STD_CRD_REQUEST_SET_PPSE).getResultCode());
        }
        assertArrayEquals(new String[] { CARD1, CARD2 }, credit.getCreditCards());
        assertEquals(CARD1, credit.getMainCard());
        assertTrue(credit.setMainCard(CARD2));
        MoblieCredit mobile = connect(MoblieCredit.getInstance(app));
        assertArrayEquals(new String[] { CARD1, CARD2 }, mobile.getCreditCards());
        assertEquals(CARD2, mobile.getMainCard());

        credit.requestBlockingApplet(CARD1, "100");
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET).getResultCode());
        assertArrayEquals(new String[] { CARD2 }, credit.getCreditCards());
        assertFalse(credit.setMainCard(CARD1));
    }

    @Test
    public void royaltyMembershipIsIssuedReadAndDeleted() throws Exception {
        Royalty royalty = connect(Royalty.getInstance(app));
        assertTrue(royalty.isAppletIssued());
        MembershipIssueData data = new MembershipIssueData();
        data.setPtcode("05");
        data.setFsercode("FS0001");
        data.setTrackinfo("9410123456789012");
        royalty.requestIssueRoyalty(data);
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY).getResultCode());
        assertEquals("9410123456789012", royalty.getRoyaltyByPartner((byte) 5).getTrackInfo());
        assertEquals(1, connect(MobileTouch.getInstance(app)).getMembershipByAll().size());

        royalty.requestDeleteRoyalty((byte) 5);
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY).getResultCode());
        assertNull(royalty.getRoyaltyByPartner((byte) 5));
        assertTrue(MobileTouch.getInstance(app).getMembershipByAll().isEmpty());
        try {
            royalty.getRoyaltyByPartner((byte) 6);
            fail();
        } catch (STIllegarPartnerPermissionException expected) {
        }
    }

    /** A Mobile Touch record: partner 05, the 20-digit id in BCD at byte 12, this status byte; zeros elsewhere. */
    private static byte[] touchRecord(int length, int statusAt, int status, String id) {
        byte[] record = new byte[length];
        record[0] = 5;
        System.arraycopy(BinaryUtil.parseHexString(id), 0, record, 12, 10);
        record[statusAt] = (byte) status;
        return record;
    }

    @Test
    public void mobileTouchFindsTheTicketsAndCouponsInUseOnTheCard() throws Exception {
        UsimFiles card = (UsimFiles) SecureElement.get().applet(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);
        card.writeRecord(UsimFiles.SFI_TICKET, 3, touchRecord(94, 74, 0, "30000000000000000003"));
        card.writeRecord(UsimFiles.SFI_COUPON, 2, touchRecord(69, 62, 0, "20000000000000000002"));
        card.writeRecord(UsimFiles.SFI_COUPON, 5, touchRecord(69, 62, 1, "50000000000000000005"));
        MobileTouch touch = connect(MobileTouch.getInstance(app));
        assertEquals(Arrays.asList("30000000000000000003"), touch.getTicketByAll().stream().map(t -> t.m_strTicketID).collect(Collectors.toList()));
        assertEquals(Arrays.asList("20000000000000000002"), touch.getCouponByAll().stream().map(c -> c.getCouponID()).collect(Collectors.toList()));

        card.writeRecord(UsimFiles.SFI_TICKET, 1, touchRecord(94, 74, 0, "10000000000000000001"));
        card.writeRecord(UsimFiles.SFI_COUPON, 2, touchRecord(69, 62, 1, "20000000000000000002"));
        card.writeRecord(UsimFiles.SFI_COUPON, 5, touchRecord(69, 62, 0, "50000000000000000005"));
        assertEquals(Arrays.asList("10000000000000000001", "30000000000000000003"),
                touch.getTicketByAll().stream().map(t -> t.m_strTicketID).collect(Collectors.toList()));
        assertEquals(Arrays.asList("50000000000000000005"), touch.getCouponByAll().stream().map(c -> c.getCouponID()).collect(Collectors.toList()));
    }

    @Test
    public void transportationReadsBalancesAndRecordsWithoutRights() throws Exception {
        TransportationWithoutRight twr = TransportationWithoutRight.getInstance(app);
        twr.initialize(ST_ID, client);
        await(() -> client.states.contains("STD_TWR 50"));
        assertEquals(5000, twr.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
        assertEquals(3000, twr.getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
        ((UsimFiles) SecureElement.get().applet(UsimFiles.TMONEY_AID)).pay(1250);
        assertEquals(3750, twr.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
        assertEquals(3750, Util.BytesToIntByBidEndian(twr.readRecordPurse(1), 0, 4));
        assertEquals(1250, Util.BytesToIntByBidEndian(twr.readRecordTrans(1), 0, 4));
    }

    @Test
    public void telcoUserUsimAndAgentChecks() throws Exception {
        Auth auth = connect(Auth.getInstance(app));
        auth.authTelcoUser("8001011234567");
        SEMResultData authed = result(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER);
        assertEquals(APIResultCode.SUCCESS, authed.getResultCode());
        assertEquals("Y", ((STAuthInfo) authed.getData()).authYn);

        CertiUSIM certi = connect(CertiUSIM.getInstance(app));
        assertEquals(ICCID, certi.getIccid());
        assertEquals(IMSI, certi.getImsi());

        assertTrue(SEUtility.setServerType(app, true));
        assertEquals("Y", SEUtility.getStagingYnOTA(app));
        assertTrue(SEUtility.isInstalledSeioAgent(app));
        assertTrue(SEUtility.isNeedUpgradeSEIOAgent(app, 1, 1));
        AgentApps.installSeio(app, "2.0");
        assertFalse(SEUtility.isNeedUpgradeSEIOAgent(app, 1, 5));
    }

    @Test
    public void aComponentWithoutRightIsRefused() throws Exception {
        server.grant(app.getPackageName(), ST_ID, new String[] { "APPLET_PERSO" }, new String[] { OTP }, new String[0]);
        issue(OTP);
        Applet applet = connect(Applet.getInstance(app));
        applet.requestLockApplet(OTP, "100");
        assertEquals(APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL, result(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET).getResultCode());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void connectionFailuresAreToldWithTheirStatesAndRetried() throws Exception {
        server.rights.clear();
        Perso.getInstance(app).initialize("APP-KEY", ST_ID, client);
        await(() -> client.states.contains("APPLET_PERSO -10"));

        SecureElement.reset();
        GlobalRepository.instance = null;
        SEIO.instance = null;
        SEIO.getInstance(app).initialize("APP-KEY", ST_ID, client);
        await(() -> client.states.contains("APPLET_SEIO -40"));
        UsimFiles.insert(ICCID, IMSI, AppletFeatures.AID_MOBILETOUCH_SMARTPAY, 0, 0);
        server.grant(app.getPackageName(), ST_ID, new String[] { "APPLET_SEIO" }, new String[0], new String[0]);
        SEIO.getInstance(app).initialize("APP-KEY", ST_ID, client);
        await(() -> client.states.contains("APPLET_SEIO 50"));
    }

    @Test
    public void issuingAnAppletThatIsThereFailsAsOta() throws Exception {
        issue(OTP);
        Perso.getInstance(app).requestIssueApplet(OTP, "100");
        assertEquals(APIResultCode.ERROR_OTA_INTERACTION_FAIL, result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET).getResultCode());
    }

    @Test
    public void aFailedOtaResultDoesNotReportAnEarlierFailuresCode() throws Exception {
        Perso perso = connect(Perso.getInstance(app));
        perso.iccid = "89820500000000000000"; // not the card's: the OTA server refuses it with 933
        perso.requestIssueApplet(OTP, "100");
        assertEquals("933", result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET).getResultCode().getMessage());
        perso.iccid = ICCID;
        perso.requestIssueApplet(OTP, "100");
        assertEquals(APIResultCode.SUCCESS, result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET).getResultCode());
        perso.requestIssueApplet(OTP, "100"); // the server answers FAIL, with no error code
        SEMResultData failed = result(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET);
        assertEquals(APIResultCode.ERROR_OTA_INTERACTION_FAIL, failed.getResultCode());
        assertEquals("OTA interaction fail !!", failed.getResultCode().getMessage());
    }

    @Test
    public void theMissingSeioAgentIsInstalledFromTheAppsAssets() throws Exception {
        Host device = new Host();
        shadowOf(app.getPackageManager()).removePackage(SEUtility.SEIO_PACKAGE_NAME);
        assertTrue(SEUtility.installSEIOAgent(app, 1, 0));
        Intent installer = shadowOf(app).getNextStartedActivity();
        File apk = new File(app.getFilesDir(), SEUtility.APK_FILE_NAME);
        assertTrue(apk.isFile());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals(SEUtility.MIME_TYPE_APK, installer.getType());
        device.installFromStore(installer);
        assertTrue(SEUtility.isInstalledSeioAgent(app));

        assertFalse(SEUtility.installSEIOAgent(app, 1, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failuresWithoutAListenerDoNotCrashTheMainThread() throws Exception {
        Perso.getInstance(app).getFirstPersoStatus("");
        Perso.getInstance(app).requestIssueApplet("", "100");
        Perso.getInstance(app).requestDeleteApplet("", "100");
        Applet.getInstance(app).requestLockApplet("", "100");
        Applet.getInstance(app).requestUnLockApplet("", "100");
        Credit.getInstance(app).requestIssueMCard("", "100");
        Credit.getInstance(app).requestBlockingApplet("", "100");
        Credit.getInstance(app).requestSetPPSE("", "100");
        Royalty.getInstance(app).requestDeleteRoyalty((byte) 5);
        Royalty.getInstance(app).requestIssueRoyalty(null);
        Auth.getInstance(app).authTelcoUser("");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creditRefusesAnAppletItHasNoRightFor() throws Exception {
        server.grant(app.getPackageName(), ST_ID, new String[] { "STD_CRD" }, new String[] { CARD1 }, new String[0]);
        Credit credit = connect(Credit.getInstance(app));
        credit.requestIssueMCard(CARD2, "100");
        assertEquals(APIResultCode.ERROR_AID_PERMISSION_FAIL, result(APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD).getResultCode());
        assertFalse(SecureElement.get().isInstalled(BinaryUtil.parseHexString(CARD2)));
    }

    @Test
    public void theAgentBindingIsReleasedWhenTheAgentWentAway() throws Exception {
        Perso perso = connect(Perso.getInstance(app));
        GlobalRepository repository = GlobalRepository.instance;
        repository.onServiceDisconnected(new ComponentName(SEUtility.SEIO_PACKAGE_NAME, "com.cysanix.seio.SEIOAgentService"));
        perso.finalize();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(repository));
    }

    @Test
    public void aesInAChainedModeDecryptsWhatItEncrypted() {
        AES.setKey(BinaryUtil.parseHexString("000102030405060708090A0B0C0D0E0F"));
        byte[] encrypted = AES.encrypt("payload".getBytes(), "AES/CBC/PKCS5Padding");
        assertEquals("payload", new String(AES.decrypt(encrypted, "AES/CBC/PKCS5Padding")));
    }
}
