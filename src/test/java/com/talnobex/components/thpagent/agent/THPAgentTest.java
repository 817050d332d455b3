/*
 * Drives THPAgent end to end against the sim Tee, SecureElement and a TamServer served over HTTP
 * by StubServer, and checks each asynchronous Outcome. setUp resets the Tee and SecureElement
 * singletons and starts a new server, and tearDown stops it, so every test begins from an empty
 * device. Tests that need other TAM behaviour stop that server and start their own handler on the
 * same host. Agents are built per call and report through a callback that fills an
 * AtomicReference. await polls that reference while draining the main looper.
 */
package com.talnobex.components.thpagent.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.talnobex.components.thpagent.event.EventType;
import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.veltavio.util.ServerUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import sim.OtpApplet;
import sim.SecureElement;
import sim.StubServer;
import sim.TaBundles;
import sim.TamServer;
import sim.Tee;

@RunWith(RobolectricTestRunner.class)
public class THPAgentTest {
    static final String BUNDLE = "ta_" + Tee.WHITEBOX_TA;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so tests can read what it recorded (activations) and can forward requests to
     * it from their own handler.
     */
    final TamServer tam = new TamServer();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        Tee.reset();
        SecureElement.reset();
        server = StubServer.start(TamServer.HOST, tam);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    THPAgent agent() {
        // Each call returns a new THPAgent aimed at the stub host; the template's {suid} and
        // {l2uuid} placeholders are passed unexpanded.
        return new THPAgent(context).setServerUrl(ServerUrl.of("https://" + TamServer.HOST + "/tam-server/otav2/enrollment/{suid}/{l2uuid}"));
    }

    /**
     * Runs one install on a new agent and blocks in await until the callback has set its outcome.
     */
    Outcome install(String bundle, TEEMode mode) throws InterruptedException {
        AtomicReference<Outcome> result = new AtomicReference<>();
        agent().installOrUpdateTA(bundle, result::set, mode, true);
        return await(result);
    }

    static Outcome await(AtomicReference<Outcome> result) throws InterruptedException {
        // Waits at most 300 rounds of 50 ms, about 15 seconds. Idling the Robolectric main looper
        // each round runs callbacks posted there; without it, an outcome delivered on the main
        // thread would never be set.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails the test here rather than handing null to the caller.
        assertNotNull("no outcome", result.get());
        return result.get();
    }

    @Test
    public void installsTheTaOnceAndRejectsABadBundle() throws Exception {
        Outcome outcome = install(BUNDLE, TEEMode.TEE);
        assertEquals(EventType.SUCCESSFUL, outcome.getEventType());
        assertEquals("1.0", outcome.getHumanReadableTaVersion());
        Tee.Entity ta = Tee.get().tas.get(Tee.WHITEBOX_TA);
        assertNotNull(ta);
        // the L2 SD was installed blocked and unblocked by the TAM's command for this device
        assertEquals(2, Tee.get().sds.get(TaBundles.L2_SD).state);
        assertTrue(Tee.get().contexts.isEmpty()); // each session's context closed with it

        // A second install of the same bundle still succeeds, and assertSame shows the TA entity
        // from the first run was kept rather than replaced.
        outcome = install(BUNDLE, TEEMode.TEE);
        assertEquals(EventType.SUCCESSFUL, outcome.getEventType());
        assertEquals(Long.valueOf(0x10000), outcome.getTaVersion());
        assertSame(ta, Tee.get().tas.get(Tee.WHITEBOX_TA));

        // An unknown bundle name ends in an ERROR outcome; the call itself does not throw.
        outcome = install("sdta", TEEMode.TEE);
        assertEquals(EventType.ERROR, outcome.getEventType());
    }

    @Test
    public void personalizesAndUninstalls() throws Exception {
        install(BUNDLE, TEEMode.TEE);
        assertTrue(SecureElement.get().isInstalled(OtpApplet.AID));
        AtomicReference<Outcome> result = new AtomicReference<>();
        agent().personalizeTA(BUNDLE, result::set);
        assertEquals(EventType.SUCCESSFUL, await(result).getEventType());
        // The expected value is SHA-256 over the device suid followed by the TA identifier bytes
        // parsed from hex. This works because digest(input) adds input after what update already
        // holds. It must equal the first entry the TA stored during personalization.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(Tee.get().suid);
        assertArrayEquals(md.digest(SecureElement.BinaryHex.parse(Tee.WHITEBOX_TA)), Tee.get().tas.get(Tee.WHITEBOX_TA).stored.get(0));

        // Cleared so that await waits for the uninstall outcome instead of returning the
        // personalization one at once.
        result.set(null);
        agent().uninstallTA(BUNDLE, result::set);
        assertEquals(EventType.SUCCESSFUL, await(result).getEventType());
        // Uninstall removes both the TA from the Tee and the OTP applet that install had put into
        // the SecureElement.
        assertFalse(Tee.get().tas.containsKey(Tee.WHITEBOX_TA));
        assertFalse(SecureElement.get().isInstalled(OtpApplet.AID));
    }

    @Test
    public void personalizingAMissingTaFails() throws Exception {
        AtomicReference<Outcome> result = new AtomicReference<>();
        // No install ran first, so the agent finds no TA and reports an IllegalStateException
        // inside the outcome.
        agent().personalizeTA(BUNDLE, result::set);
        Outcome outcome = await(result);
        assertEquals(EventType.ERROR, outcome.getEventType());
        assertTrue(outcome.getException() instanceof IllegalStateException);
    }

    @Test
    public void personalizingAfterAFailedInstallReadsTheStoredTee() throws Exception {
        // Stores the WHITEBOX client under the "tee" key of the default preferences before the
        // agent is made, so that agent starts from a stored TEE choice.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tee", TEEClients.WHITEBOX.getValue()).commit();
        THPAgent agent = agent();
        AtomicReference<Outcome> result = new AtomicReference<>();
        // The bad bundle name makes this install fail, which leaves only the stored preference to
        // shape the next call.
        agent.installOrUpdateTA("sdta", result::set, TEEMode.TEE, true);
        assertEquals(EventType.ERROR, await(result).getEventType());
        try {
            // Here the rejection is thrown straight from personalizeTA as an
            // IllegalArgumentException; it is not reported through the callback.
            agent.personalizeTA(BUNDLE, result::set);
            fail("a TA in Software Protection mode was personalized");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aRefusedUnblockIsNotPermitted() throws Exception {
        server.stop(0);
        // Answers every TAM request with 403 and no body (length -1), so the agent's unblock
        // request is refused.
        server = StubServer.start(TamServer.HOST, exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        Outcome outcome = install(BUNDLE, TEEMode.TEE);
        assertEquals(EventType.ERROR, outcome.getEventType());
        assertTrue(outcome.getException() instanceof NotPermittedException);
        // The L2 SD stays at state 1, whereas the first test sees state 2 once the TAM's command
        // is applied.
        assertEquals(1, Tee.get().sds.get(TaBundles.L2_SD).state);
    }

    @Test
    public void aTamTimeoutIsRetried() throws Exception {
        server.stop(0);
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        server = StubServer.start(TamServer.HOST, exchange -> {
            // getAndSet returns false only on the first request, which gets a 408 with a body;
            // every later request goes to the real TamServer. A SUCCESSFUL outcome therefore shows
            // that the agent sent the request again.
            if (answered.getAndSet(true)) {
                tam.handle(exchange);
                return;
            }
            byte[] body = "timeout".getBytes();
            exchange.sendResponseHeaders(408, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        assertEquals(EventType.SUCCESSFUL, install(BUNDLE, TEEMode.TEE).getEventType());
    }

    @Test
    public void aFailingTaDefinitionEndsTheInstall() throws Exception {
        install(BUNDLE, TEEMode.TEE);
        // the TEE cannot describe the installed TA, so Get TA Definition answers an error
        Tee.get().tas.get(Tee.WHITEBOX_TA).state = 0;
        // The reinstall needs the TA definition from the Tee, and its failure surfaces as
        // TEEUnavailableException.
        Outcome outcome = install(BUNDLE, TEEMode.TEE);
        assertEquals(EventType.ERROR, outcome.getEventType());
        assertTrue(outcome.getException() instanceof TEEUnavailableException);
    }

    @Test
    public void softwareProtectionIsActivatedOnceAtTheTam() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // a zone where it is now afternoon, so that a 12-hour clock would show another hour
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The local hour is hour plus the offset, which is always 15 mod 24. At 03:00 UTC, (15 - 3
        // + 36) % 24 - 12 gives GMT-12, so local time is 15:00; at 20:00 UTC it gives GMT-5, also
        // 15:00. The +36 keeps the left operand of % positive.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - hour + 36) % 24 - 12)));
        long now = System.currentTimeMillis();
        Outcome outcome;
        try {
            outcome = install(BUNDLE, TEEMode.SWP);
            // Polls up to 100 times 50 ms, about 5 seconds, so the TAM may record the activation
            // after the install outcome. The default zone is restored in finally even if install
            // throws.
            for (int i = 0; i < 100 && tam.activations.isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
        assertEquals(EventType.SUCCESSFUL, outcome.getEventType());
        assertEquals(TEEClients.WHITEBOX, outcome.getTeeClient());
        assertEquals("SWPActivate", tam.activations.get(0).getString("action"));
        assertEquals(Tee.WHITEBOX_TA, tam.activations.get(0).getString("taUUID"));
        // The firstActivation text is parsed with a 24-hour pattern and an explicit zone offset.
        // Landing within one minute of now shows that the hour and offset were written
        // consistently in the afternoon zone.
        long sent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(tam.activations.get(0).getString("firstActivation")).getTime();
        assertTrue(Math.abs(sent - now) < 60000);

        // A second SWP install, followed by a 500 ms pause for any late request, must leave the
        // TAM with only the activation from the first run.
        install(BUNDLE, TEEMode.SWP);
        Thread.sleep(500);
        assertEquals(1, tam.activations.size());
    }
}
