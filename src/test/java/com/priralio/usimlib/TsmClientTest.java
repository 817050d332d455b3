/*
 * Drives TsmClient against TsmClientService and the SecureElement under Robolectric. setUp
 * installs the agent app and sets the SIM serial and phone number. It then configures the client
 * id, app key, encryption key, server and issue type, connects, and idles so the connect listener
 * has run once. Each request method returns at once. Its outcome arrives in onRequestStopped after
 * the main looper is idled, and is recorded in stops as "type errorCode value". Only one request
 * may run at a time, and stopRequest ends the running one with an error.
 */
package com.priralio.usimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.priralio.tsmproxy.TsmClientService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sim.AgentApps;
import sim.OtpApplet;
import sim.SecureElement;

@RunWith(RobolectricTestRunner.class)
public class TsmClientTest {
    /**
     * Requests name this AID, while installation is checked in SecureElement through
     * OtpApplet.AID.
     */
    private static final String AID = "A0000005820000000000000000000016";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> stops = new ArrayList<>();
    private int connects;
    /**
     * Counts onProgressChanged calls; tests assert only a lower bound.
     */
    private int progress;
    private TsmClient client;
    /**
     * The last TsmResponse, kept so JSON fields such as card_list can be read after a request.
     */
    private TsmResponse response;

    @Before
    public void setUp() {
        SecureElement.reset();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimSerialNumber("8982300000000000001");
        shadowOf(tm).setLine1Number("+821012345678");
        AgentApps.installLgu(app, 2, "CLIENT", "APPKEY");
        client = new TsmClient(app);
        client.setConnectListener(() -> connects++);
        client.setRequestListener(new TsmClientRequestListener() {
            @Override
            public void onProgressChanged(JSONObject p) {
                progress++;
            }

            @Override
            public void onRequestStopped(TsmRequest req, TsmResponse res) {
                response = res;
                // value is lifecycle if present, else uiccid, else "", which is why a stop with
                // neither reads "issueApplet 0000 " with a trailing space.
                stops.add(req.getType() + " " + res.getErrorCode() + " " + res.optString("lifecycle", res.optString("uiccid")));
            }
        });
        client.setClientId("CLIENT");
        client.setAppKey("APPKEY");
        client.setUiccIdEncKey("ENC");
        client.setServerType(TsmClient.SERVER_DEVELOPMENT);
        client.setIssueType(TsmClient.ISSUE_TYPE_TEST);
        // Connecting is asynchronous; the idle below delivers the connect callback before any test
        // body runs.
        client.connectToService();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        return stops.get(stops.size() - 1);
    }

    @Test
    public void connectReadUiccIdAndRunTheAppletLifecycle() {
        assertEquals(1, connects);
        client.requestUiccId();
        idle();
        assertEquals("uiccId 0000 8982300000000000001", last());
        // Besides the response, the client keeps the read serial in uiccIdValue.
        assertEquals("8982300000000000001", client.uiccIdValue);

        client.requestAppletStatus(AID);
        idle();
        // The lifecycle goes from NONE, through issue and register perso, to PERSONALIZED, then
        // DELETED after delete.
        assertEquals("appletStatus 0000 NONE", last());
        client.requestIssueApplet(AID);
        idle();
        assertEquals("issueApplet 0000 ", last());
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));
        client.requestRegisterPerso(AID);
        idle();
        client.requestAppletStatus(AID);
        idle();
        assertEquals("appletStatus 0000 PERSONALIZED", last());
        client.requestDeleteApplet(AID);
        idle();
        assertEquals("deleteApplet 0000 ", last());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
        client.requestAppletStatus(AID);
        idle();
        assertEquals("appletStatus 0000 DELETED", last());
        // Seven requests ran above, so this checks for at least one progress event per request on
        // average.
        assertTrue(progress >= 7);

        client.disconnectFromService();
        // After disconnecting, service is null and any request throws IllegalStateException.
        assertNull(client.service);
        try {
            client.requestUiccId();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void secondRequestWhileOneRunsIsRefusedAndTheFirstIsReportedAsItself() {
        // No idle has run, so the status request is still in flight and the issue request is
        // refused with an exception. It is not queued: only one stop is recorded and nothing is
        // installed.
        client.requestAppletStatus(AID);
        try {
            client.requestIssueApplet(AID);
            fail();
        } catch (RuntimeException expected) {
        }
        idle();
        assertEquals(1, stops.size());
        assertEquals("appletStatus 0000 NONE", last());
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void stopRequestEndsTheRunningRequestWithAnErrorAndFreesTheClient() {
        client.requestIssueApplet(AID);
        // Stopping before the looper runs means the issue never completes; its stop carries a
        // non-0000 code, and the client then accepts a new request.
        client.stopRequest();
        idle();
        assertEquals(1, stops.size());
        assertTrue(last().startsWith("issueApplet ") && !last().startsWith("issueApplet 0000"));
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
        client.requestAppletStatus(AID);
        idle();
        assertEquals("appletStatus 0000 NONE", last());
    }

    @Test
    public void lockChangesTheCardCardListComesFromThePartnersTableAndAnUnknownPartnerIsRefused() throws Exception {
        // The catalogue is static; clearing it keeps earlier rows from leaking in. The first field
        // is the partner id, and only the CREDIT row is expected, with its fourth and sixth fields
        // as aid and applet_ver.
        TsmClientService.catalogue.clear();
        TsmClientService.catalogue.add(new String[] { "P1", "Bank", "CREDIT", "D4100000010001", "Card", "0102", "com.bank" });
        TsmClientService.catalogue.add(new String[] { "P1", "Bank", "TMONEY", "D4100000030001", "Transit", "0100", "com.bank" });
        client.requestIssueApplet(AID);
        idle();
        // Locking the issued applet reports LOCKED, and a later status request reads the same
        // state.
        client.requestLockApplet(AID);
        idle();
        assertEquals("lockApplet 0000 LOCKED", last());
        client.requestAppletStatus(AID);
        idle();
        assertEquals("appletStatus 0000 LOCKED", last());

        client.requestCreditCardList("P1");
        idle();
        JSONArray cards = response.getJSONArray("card_list");
        assertEquals(1, cards.length());
        assertEquals("D4100000010001", cards.getJSONObject(0).getString("aid"));
        assertEquals("0102", cards.getJSONObject(0).getString("applet_ver"));

        // A partner id absent from the catalogue ends with error 1001.
        client.requestCreditCardList("P9");
        idle();
        assertEquals("creditCardList 1001 ", last());
    }
}
