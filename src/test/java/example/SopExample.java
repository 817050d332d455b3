/*
 * Runs the app's API calls as a host would, driven by the "example" system property: the medium,
 * the comma-separated API codes and the key=value options set up the OTP server and the host, and
 * then each code is called in turn. For each call it prints the extras sent and answers every
 * screen the app shows with the next queued button. It then prints toasts, screens started
 * elsewhere, broadcasts and the result. A serial number and issue date returned by one call go
 * into the extras of the later calls.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.veltavio.smartonepass.a2a.data.A2AData;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import sim.DeviceRunner;
import sim.Host;
import sim.OtpServer;

/**
 * The start: does only the host's part around the app. Run (README):
 * mvn -q -o test -Dtest=SopExample -Dexample="TZ 3000,2000,4001,3001"
 * Arguments: the medium (TZ, TAP, SKT, KT, LGU), the API codes in order, then key=value:
 * site, sn, date, payload, press (buttons for the screens, in order), sim=absent, permission=deny,
 * update=00|01|02, apps (telAppYn), without (a package left uninstalled).
 */
@RunWith(DeviceRunner.class)
public class SopExample {

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example", "TZ 1000").trim().split("\\s+");
        Map<String, String> opt = new HashMap<>();
        // Options start at the third word, so the default "TZ 1000" has none. Each option is split
        // at its first '=', and an argument without '=' makes substring throw.
        for (String a : Arrays.copyOfRange(args, 2, args.length)) {
            opt.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        Deque<String> presses = new ArrayDeque<>(Arrays.asList(opt.getOrDefault("press", "").split(",")));
        // Splitting an empty press value gives one empty string, and removing it leaves the queue
        // empty.
        presses.remove("");

        OtpServer server = OtpServer.start();
        Host host = new Host();
        String media = host.medium(args[0], opt.get("without"));
        server.mediaList.addAll(Host.mediaListFirst(media));
        server.appUdtCd = opt.getOrDefault("update", "00");
        server.telAppYn = opt.getOrDefault("apps", "11");
        if ("absent".equals(opt.get("sim"))) {
            host.simAbsent();
        }
        if ("deny".equals(opt.get("permission"))) {
            host.denyPhoneState();
        }

        String site = opt.getOrDefault("site", "04");
        String serial = opt.get("sn");
        String date = opt.getOrDefault("date", OtpServer.today());
        for (String api : args[1].split(",")) {
            int apiCode = Integer.parseInt(api);
            Bundle extras = new Bundle();
            extras.putString("extra_site_code", site);
            // A 3000 call with no sn option gets a new serial from the server for this site and
            // medium.
            if (apiCode == 3000 && serial == null) {
                serial = server.issueSerial(site, media);
            }
            if (serial != null) {
                extras.putString("extra_serial_number", serial);
                extras.putString("extra_issue_date", date);
                // The one-time modulus is sent only with 3000, and only for a serial that the
                // server's issuedSerials holds.
                if (apiCode == 3000 && server.issuedSerials.containsKey(serial)) {
                    extras.putByteArray("extra_one_time_modulus", server.oneTimeModulus(serial));
                }
            }
            extras.putByteArray("extra_para", opt.getOrDefault("payload", "payload").getBytes(StandardCharsets.UTF_8));
            System.out.println("> " + apiCode + " " + Host.show(extras));

            host.call(apiCode, extras);
            for (Activity screen = host.nextScreen(); screen != null; screen = host.nextScreen()) {
                System.out.println("  screen " + screen.getClass().getSimpleName() + ": " + host.texts());
                // Once the queued presses run out, every further screen is closed with ibtn_close.
                String button = presses.isEmpty() ? "ibtn_close" : presses.poll();
                System.out.println("  press " + button);
                host.press(button);
            }
            A2AData result = host.await();
            if (!Host.toastTexts().isEmpty()) {
                System.out.println("  toast: " + Host.toastTexts());
            }
            for (android.content.Intent other : host.otherScreens) {
                System.out.println("  starts " + other.getAction() + " " + other.getData());
            }
            // Cleared so that the next call prints only the screens it started itself.
            host.otherScreens.clear();
            for (String broadcast : host.broadcasts()) {
                System.out.println("  broadcast: " + broadcast);
            }
            if (result == null) {
                System.out.println("< no result");
                continue;
            }
            System.out.println("< " + result.getResultCode() + " " + result.getResultMsg() + " " + Host.show(result.getData()));
            // A result that carries a serial replaces serial and date for all later calls. For
            // example, after 3000 returns one, a following 2000 sends that serial.
            if (result.getData() != null && result.getData().getString("extra_serial_number") != null) {
                serial = result.getData().getString("extra_serial_number");
                date = result.getData().getString("extra_issue_date");
            }
        }
        host.stop();
        server.stop();
    }
}
