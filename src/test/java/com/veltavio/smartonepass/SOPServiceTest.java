/*
 * End-to-end tests of SOPService under DeviceRunner. Each test starts an OtpServer and a Host,
 * sets up the medium on the device and the media list on the server, then calls numbered APIs with
 * a Bundle of extras. The tests show what each API does: 1000 and 1001 answer the media type, 2000
 * the serial, 3000 issues an OTP, 4001 returns an OTP with a signature, 4002 handles a transfer
 * and 3001 removes the OTP. run expects the answer without any screen. screen expects a given
 * activity, after which the test presses a control and awaits the result code. The last tests
 * drive SOPConnector directly to cover dead callers, reused bindings and failed service calls.
 */
package com.veltavio.smartonepass;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.provider.Settings;

import com.veltavio.smartonepass.a2a.ISOPCommandCallBack;
import com.veltavio.smartonepass.a2a.SOPConnector;
import com.veltavio.smartonepass.a2a.data.A2AData;
import com.veltavio.smartonepass.activity.DialogActivity;
import com.veltavio.smartonepass.activity.PermissionCheckActivity;
import com.veltavio.smartonepass.activity.TAuthActivity;
import com.veltavio.smartonepass.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;

import sim.AgentApps;
import sim.Host;
import sim.OtpServer;
import sim.DeviceRunner;
import sim.SecureElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's jobs end to end: the calling app binds SOPService through SOPConnector. */
@RunWith(DeviceRunner.class)
public class SOPServiceTest {
    private OtpServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = OtpServer.start();
        host = new Host();
    }

    @After
    public void tearDown() {
        // The host is stopped before the server it talks to.
        host.stop();
        server.stop();
    }

    /** The device set up for the medium; the server lists it first and the KT USIM, which the device lacks, after it. */
    private String medium(String name, String without) {
        String code = host.medium(name, without);
        // For "LGU" the returned code is "3" and for "TZ" it is "4", as the media-type checks
        // below show.
        server.mediaList.addAll(Arrays.asList(code, "2"));
        return code;
    }

    private Bundle extras(String serial) {
        Bundle extras = new Bundle();
        // Site code "04" is always sent. With a serial, the bundle also carries today's issue
        // date, the server's one-time modulus for that serial and "transfer 100", which signed()
        // later includes in the signature check.
        extras.putString("extra_site_code", "04");
        if (serial != null) {
            extras.putString("extra_serial_number", serial);
            extras.putString("extra_issue_date", OtpServer.today());
            extras.putByteArray("extra_one_time_modulus", server.oneTimeModulus(serial));
            extras.putByteArray("extra_para", "transfer 100".getBytes(StandardCharsets.UTF_8));
        }
        return extras;
    }

    private A2AData run(int api, Bundle extras) {
        host.call(api, extras);
        // Fails if the call opened any activity instead of answering directly.
        assertNull(host.nextScreen());
        return host.await();
    }

    private Activity screen(int api, Bundle extras, Class<?> expected) {
        host.call(api, extras);
        Activity screen = host.nextScreen();
        assertEquals(expected, screen.getClass());
        return screen;
    }

    private static void assertResult(String code, A2AData result) {
        // The service's result message is the failure text, so a wrong code shows why.
        assertEquals(result.getResultMsg(), code, result.getResultCode());
    }

    // job 1
    @Test
    public void checkMandatoryConditionAnswersTheMediaType() {
        medium("LGU", null);
        A2AData result = run(1000, extras(null));
        assertResult("0000", result);
        assertEquals("3", result.getData().getString("extra_media_type"));
    }

    @Test
    public void trustZoneNeedsNoApps() {
        medium("TZ", null);
        A2AData result = run(1000, extras(null));
        assertResult("0000", result);
        assertEquals("4", result.getData().getString("extra_media_type"));
    }

    @Test
    public void missingAppOpensTheInstallDialog() throws Exception {
        // The LGU medium without the auth app opens an install dialog, and closing it answers
        // 9006.
        medium("LGU", SOPService.PACKAGE_LGT_AUTH_APP);
        screen(1000, extras(null), DialogActivity.class);
        assertTrue(host.texts().contains(host.app.getString(R.string.dialog_lgu_auth_title)));
        host.press("ibtn_close");
        assertResult("9006", host.await());

        server.telAppYn = "12"; // the auth app is optional: closing the dialog is fine
        screen(1000, extras(null), DialogActivity.class);
        host.press("ibtn_close");
        A2AData declined = host.await();
        assertResult("0000", declined);
        assertEquals("3", declined.getData().getString("extra_media_type"));

        screen(1000, extras(null), DialogActivity.class);
        // Pressing install opens no further screen of this app, and the call still answers 0000
        // with media type 3.
        host.press("ibtn_install_auth_app");
        assertNull(host.nextScreen()); // the user installs it from the store page
        A2AData result = host.await();
        assertResult("0000", result);
        assertEquals("3", result.getData().getString("extra_media_type"));
    }

    // job 2
    @Test
    public void getMediaCodeSkipsMediaTheDeviceLacks() {
        // Uses host.medium directly so that the server list is exactly "2", "3". The device lacks
        // "2", so the answer is "3".
        host.medium("LGU", null);
        server.mediaList.addAll(Arrays.asList("2", "3"));
        A2AData result = run(1001, extras(null));
        assertResult("0000", result);
        assertEquals("3", result.getData().getString("extra_media_type"));

        server.mediaList.remove("2"); // a site with one medium
        assertEquals("3", run(1001, extras(null)).getData().getString("extra_media_type"));
    }

    // jobs 3, 4, 5
    @Test
    public void issueReadUseAndDissue() throws Exception {
        // The same request, and so the same serial, date and extra_para, is reused for issue, use
        // and removal.
        String serial = server.issueSerial("04", medium("LGU", null));
        Bundle request = extras(serial);
        A2AData issued = run(3000, request);
        assertResult("0000", issued);
        assertEquals(OtpServer.today(), server.registered.get(serial));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The OTP key is encrypted to the serial's key pair, and decrypting it with the private
        // key must give 20 bytes.
        rsa.init(Cipher.DECRYPT_MODE, server.issuedSerials.get(serial).getPrivate());
        assertEquals(20, rsa.doFinal(issued.getData().getByteArray("extra_otp_key")).length);

        A2AData read = run(2000, extras(null));
        assertResult("0000", read);
        assertEquals(serial, read.getData().getString("extra_serial_number"));
        // Reading works with the server stopped, so 2000 answers from the device alone. The
        // restarted server needs its media list again.
        server.stop();
        assertEquals(serial, run(2000, extras(null)).getData().getString("extra_serial_number"));
        server = OtpServer.start();
        server.mediaList.addAll(Arrays.asList("3", "2"));

        // A 30-second step counted from 2015-01-01 00:00 in Seoul, so 95 seconds after that moment
        // gives 3. It is taken before the call, which is why the check also accepts counter + 1 if
        // a step boundary passes during the call.
        long counter = (System.currentTimeMillis() / 1000 - kst2015()) / 30;
        A2AData ds = run(4001, request);
        assertResult("0000", ds);
        String otp = ds.getData().getString("extra_otp");
        assertEquals(6, otp.length());
        byte[] modulus = issued.getData().getByteArray("extra_modulus");
        byte[] signature = ds.getData().getByteArray("extra_signature");
        // The signature must verify with the modulus returned when the OTP was issued.
        assertTrue(signed(modulus, signature, serial, counter, otp, request) || signed(modulus, signature, serial, counter + 1, otp, request));
        assertTrue(Host.toastTexts().get(0).startsWith("KB"));

        // After 3001 removes the OTP, reading answers 9010.
        assertResult("0000", run(3001, request));
        assertResult("9010", run(2000, extras(null)));
    }

    @Test
    public void issuingAgainReplacesTheOtp() {
        String media = medium("KT", null);
        // Two issues in a row with new serials: the modulus must change, and reading returns the
        // second serial.
        byte[] first = run(3000, extras(server.issueSerial("04", media))).getData().getByteArray("extra_modulus");
        String serial = server.issueSerial("04", media);
        A2AData again = run(3000, extras(serial));
        assertResult("0000", again);
        assertFalse(Arrays.equals(first, again.getData().getByteArray("extra_modulus")));
        assertEquals(serial, run(2000, extras(null)).getData().getString("extra_serial_number"));
    }

    private static boolean signed(byte[] modulus, byte[] signature, String serial, long counter, String otp, Bundle request) throws Exception {
        // SHA1withRSA with the returned modulus and exponent 65537, over the serial in ASCII, the
        // counter, the OTP and the request's extra_para.
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(65537))));
        verify.update(serial.getBytes(StandardCharsets.US_ASCII));
        // Shifting the counter gives its low 32 bits as 4 big-endian bytes, so 3 becomes 00 00 00
        // 03.
        verify.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
        // The six OTP digits are read as hex nibbles, and the leading "1" keeps leading zeros.
        // "123456" parses to 0x1123456, whose bytes are 01 12 34 56, and bytes 1 to 3 give 12 34
        // 56. "001234" gives 01 00 12 34, so the digits come out as 00 12 34.
        verify.update(new BigInteger("1" + otp, 16).toByteArray(), 1, 3);
        verify.update(request.getByteArray("extra_para"));
        return verify.verify(signature);
    }

    private static long kst2015() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        // Month 0 is January. set leaves the current milliseconds in place, and the division by
        // 1000 drops them.
        c.set(2015, 0, 1, 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    // job 5: the auth page for a transfer on the LG U+ USIM
    @Test
    public void transferOnLguLoadsTheAuthPage() throws Exception {
        String serial = server.issueSerial("04", medium("LGU", SOPService.PACKAGE_LGT_AUTH_APP));
        assertResult("0000", run(3000, extras(serial)));
        screen(4002, extras(serial), TAuthActivity.class);
        // The page's first text must end with the tAuthApp path for media type 3, and OK answers
        // 0000.
        assertTrue(host.texts().get(0).endsWith("/mngr/m/tAuthApp?mediaType=3"));
        host.press("OK");
        assertResult("0000", host.await());
    }

    // job 5: the T auth broadcast and the T logo toast for a transfer on the SKT USIM
    @Test
    public void transferOnSktUsimSendsTheTAuthBroadcast() {
        String serial = server.issueSerial("04", medium("SKT", null));
        assertResult("0000", run(3000, extras(serial)));
        // Called once here with its result discarded; the assertion below expects only the
        // broadcast from 4002.
        host.broadcasts();
        assertResult("0000", run(4002, extras(serial)));
        // host.answers records "<api> <code>" for each answer received.
        assertEquals(Arrays.asList("3000 0000", "4002 0000"), host.answers);
        assertEquals(Arrays.asList(SOPService.ACTION_SEND_AUTH_BROAD_CAST + " {site_code=04}"), host.broadcasts());
        assertEquals(Arrays.asList(host.app.getString(R.string.image_toast_text, "KB")), Host.toastTexts());
    }

    // job 6
    @Test
    public void noSimAnswers9010() {
        // Without a SIM even the condition check answers 9010.
        host.simAbsent();
        assertResult("9010", run(1000, extras(null)));
    }

    @Test
    public void permissionAskedAndDenied() throws Exception {
        medium("LGU", null);
        host.denyPhoneState();
        // With phone state denied, the permission screen appears: deny answers 9003, and allowing
        // on the next call answers 0000.
        screen(1001, extras(null), PermissionCheckActivity.class);
        host.press("deny");
        assertResult("9003", host.await());

        screen(1001, extras(null), PermissionCheckActivity.class);
        host.press("allow");
        assertResult("0000", host.await());
    }

    @Test
    public void versionUpdates() throws Exception {
        medium("LGU", null);
        // Update code "01": the left button answers 9005 and logs an error starting with 9005.
        // Code "02" below: the right button answers 0000.
        server.appUdtCd = "01";
        screen(1001, extras(null), DialogActivity.class);
        host.press("btn_left");
        assertResult("9005", host.await());
        assertTrue(server.errorLogs.get(0).startsWith("9005"));

        server.appUdtCd = "02";
        screen(1001, extras(null), DialogActivity.class);
        host.press("btn_right");
        assertResult("0000", host.await());
    }

    @Test
    public void smartCardServiceErrorOffersTheSettings() throws Exception {
        String serial = server.issueSerial("04", medium("SKT", null));
        SecureElement.reset(); // the agent finds no USIM to link to
        // The dialog shows the smart card service error and the settings hint. The left button
        // answers 9014 and opens the app details settings.
        screen(3000, extras(serial), DialogActivity.class);
        assertEquals(Arrays.asList(host.app.getString(R.string.dialog_error_smart_card_service),
                host.app.getString(R.string.dialog_error_settings_detail)), host.texts());
        host.press("btn_left");
        assertResult("9014", host.await());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.otherScreens.get(0).getAction());
    }

    @Test
    public void serverFailureAnswers9004() {
        // When the server's gen_srk API fails, the media code request answers 9004 and an error
        // log starting with 9004 is sent.
        server.failingApi = "gen_srk";
        assertResult("9004", run(1001, extras(null)));
        assertTrue(server.errorLogs.get(0).startsWith("9004"));
    }

    @Test
    public void noSerialAnswers9010() {
        medium("LGU", null);
        // Issuing without a serial answers 9010.
        assertResult("9010", run(3000, extras(null)));
    }

    @Test
    public void secondCommandOfABindingChecksTheWholeMediaList() {
        host.medium("LGU", null);
        server.mediaList.addAll(Arrays.asList("2", "3"));
        host.call(1001, extras(null));
        assertNull(host.nextScreen()); // answered; the service stays bound for the next call
        // The list changes between two calls on one binding, and the second call must still check
        // the whole list and answer "3".
        server.mediaList.remove("2");
        A2AData second = run(1001, extras(null));
        assertResult("0000", second);
        assertEquals("3", second.getData().getString("extra_media_type"));
    }

    @Test
    public void oldKtAgentAnswersNeedAgentUpdateOnly() {
        String serial = server.issueSerial("04", medium("KT", null));
        // An old KT agent, version 21 or "2.1.4", makes issuing answer 9017 without storing the
        // not-supported USIM id.
        AgentApps.installKt(host.app, 21, "2.1.4", host.app.getString(R.string.kt_ufin_key_real),
                host.app.getString(R.string.kt_aid_key));
        assertResult("9017", run(3000, extras(serial)));
        assertNull(SharedPreUtil.getString(host.app, SOPService.PREF_KEY_NOT_SUPPORTED_USIM_ID));
    }

    @Test
    public void updateDialogShowsTheSameAfterRecreation() throws Exception {
        medium("LGU", null);
        server.appUdtCd = "02";
        Activity dialog = screen(1001, extras(null), DialogActivity.class);
        List<String> shown = host.texts();
        dialog.recreate(); // as on rotation
        ShadowLooper.idleMainLooper();
        // The recreated dialog must show the same texts, and its right button still answers 0000.
        assertEquals(shown, host.texts());
        host.press("btn_right");
        assertResult("0000", host.await());
    }

    @Test
    public void deadCallerIsLoggedOnce() throws Exception {
        medium("LGU", null);
        host.call(1001, extras(null));
        assertNull(host.nextScreen()); // the service stays bound
        // Every answer to this connector fails with DeadObjectException.
        new SOPConnector("dead", host.app).executeCommand(1001, new A2AData(null, null, extras(null)),
                new ISOPCommandCallBack.Stub() {
                    @Override
                    public void onCommandResult(int command, A2AData data) throws RemoteException {
                        throw new DeadObjectException(); // the calling app's process died
                    }
                });
        // until the first error log arrives, then a second longer
        for (int i = 0, after = 0; i < 3000 && after < 100; i++, after += server.errorLogs.isEmpty() ? 0 : 1) {
            // Each pass idles the main looper and sleeps 10 ms. The loop stops after 3000 passes,
            // about 30 s, or 100 passes, about 1 s, after the first log, since after only grows
            // once errorLogs is non-empty.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The dead caller must produce exactly one error log, and it must start with 9001.
        assertEquals(1, server.errorLogs.size());
        assertTrue(server.errorLogs.get(0).startsWith("9001"));
    }

    private static ISOPCommandCallBack into(final List<String> answers) {
        return new ISOPCommandCallBack.Stub() {
            @Override
            public void onCommandResult(int command, A2AData data) {
                // Records "<command> <code>" for each answer.
                answers.add(command + " " + data.getResultCode());
            }
        };
    }

    private static void awaitAnswers(List<String> answers, int count) throws InterruptedException {
        // Polls for up to 3000 passes of 10 ms and returns without failing. The assertion that
        // follows catches a missing answer.
        for (int i = 0; i < 3000 && answers.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void aConnectorStillBoundSendsTheNextCommand() throws Exception {
        medium("LGU", null);
        host.call(1000, extras(null));
        assertNull(host.nextScreen()); // the service stays bound
        // A new connector sends two commands one after the other over its binding, and both must
        // answer 0000.
        SOPConnector connector = new SOPConnector("twice", host.app);
        List<String> answers = new ArrayList<>();
        connector.executeCommand(1000, new A2AData(null, null, extras(null)), into(answers));
        awaitAnswers(answers, 1);
        connector.executeCommand(1000, new A2AData(null, null, extras(null)), into(answers));
        awaitAnswers(answers, 2);
        assertEquals(Arrays.asList("1000 0000", "1000 0000"), answers);
    }

    @Test
    public void aFailedServiceCallAnswers9001() throws Exception {
        // The service binding returns a stub whose executeCommand throws DeadObjectException, and
        // the connector must answer 1000 with 9001.
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, SOPService.class),
                new SOPServiceIfc.Stub() {
                    @Override
                    public void executeCommand(int command, A2AData data, ISOPCommandCallBack callBack) throws RemoteException {
                        throw new DeadObjectException(); // the service's process died
                    }
                });
        List<String> answers = new ArrayList<>();
        new SOPConnector("dead service", host.app).executeCommand(1000, new A2AData(null, null, extras(null)), into(answers));
        awaitAnswers(answers, 1);
        assertEquals(Arrays.asList("1000 9001"), answers);
    }
}
