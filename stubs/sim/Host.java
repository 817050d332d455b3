/*
 * Drives the app's SOPService from outside under Robolectric. The constructor gives the device a
 * ready SIM and the phone-state grant, medium() adds one medium's operator, agent and auth apps
 * and stub servers, and stop() shuts those servers down. A test then calls call(), which binds the
 * service on first use and sends one command. nextScreen() or await() pump the main looper until
 * the callback fills result, and in between texts() and press() read and drive whatever screen or
 * dialog is current. The result field and the calls counter are shared between the test thread and
 * the binder callback, so only the newest call's first answer is kept.
 */
package sim;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.skt.trustzone.sppa.impl.RootProvisioningDevice;
import com.skt.trustzone.sppa.util.TrustSupport;
import com.skt.trustzone.sppa.util.UUIDUtils;
import com.sun.net.httpserver.HttpServer;
import com.veltavio.secure.util.ByteUtils;
import com.veltavio.smartonepass.SOPService;
import com.veltavio.smartonepass.a2a.ISOPCommandCallBack;
import com.veltavio.smartonepass.a2a.SOPConnector;
import com.veltavio.smartonepass.a2a.data.A2AData;
import com.veltavio.smartonepass.activity.PermissionCheckActivity;
import com.veltavio.smartonepass.activity.TAuthActivity;
import com.veltavio.smartonepass.constant.LGUConstants;
import com.veltavio.smartonepass.constant.SKTConstants;
import com.veltavio.smartonepass.utils.PackageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host around the app under Robolectric: the device (SIM state, operator,
 * phone number, the READ_PHONE_STATE grant, installed apps), the calling app that binds SOPService
 * through SOPConnector, and the user, who sees the screens the service starts and presses a button.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the binder callback and polled by nextScreen() and await() on the test thread,
     * hence volatile; call() sets it back to null first.
     */
    public volatile A2AData result;
    /** Every answer the calling app got, as "api result code", in the order they came. */
    public final List<String> answers = new CopyOnWriteArrayList<>();
    /** Screens of other apps the service started (store pages, settings). */
    public final List<Intent> otherScreens = new ArrayList<>();
    /**
     * The one intent used to build the service, passed to onBind in call() and to onUnbind in
     * await(), so both see the same action.
     */
    private static final Intent BIND = new Intent("com.veltavio.smartonepass.SOPService");
    private SOPConnector connector;
    private SktServer sktServer;
    private TzServers tzServers;
    private HttpServer tam;
    /**
     * Count of call() invocations; each callback captures its own number, so a late answer to an
     * older call never overwrites result.
     */
    private volatile int calls;
    /**
     * Non-null while a service exists: call() creates it when null, and await() destroys it and
     * sets it back to null.
     */
    private ServiceController<SOPService> service;
    /**
     * The activity last built by nextScreen(); texts() and press() act on it.
     */
    public Activity screen;

    public Host() {
        // These defaults give every test a ready SIM and the phone-state grant; simAbsent() and
        // denyPhoneState() take them back afterwards.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("45005");
        shadowOf(tm).setNetworkOperator("45005");
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(tm).setSimSerialNumber("8982300000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0c7a1d2b3f4a69");
        // Called once per Host, before medium() sets anything up.
        SecureElement.reset();
    }

    public void simAbsent() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    public void denyPhoneState() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Registers a bare package with only its name and versionCode: enough to show as installed,
     * but unlike AgentApps it offers no service to bind.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Sets the device up for a medium (TZ, TAP, SKT, KT, LGU): operator, agent app and auth app,
     * except the package left out; answers the medium's code in the serial number.
     */
    public String medium(String name, String without) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String code;
        // An unknown name reaches default and throws, so every return carries one of the five
        // codes.
        switch (name) {
            case "TZ":
                code = "4";
                operator(tm, "45005");
                try {
                    // Makes a fresh temp device root with the TEE device nodes and points
                    // sim.device.root at it, so File.exists() of those device paths sees the new
                    // nodes.
                    DeviceRunner.newDevice(true);
                    TrustSupport.supportStatus = null;
                    // The Root PA must be installed before Connect() below, which reads the SUID
                    // through it.
                    AgentApps.installRootPa(app);
                    tzServers = new TzServers().start();
                    // the device is known to the SE server (its SUID, read through the Root PA)
                    RootProvisioningDevice device = new RootProvisioningDevice(app);
                    device.Connect();
                    // Polls up to 3000 rounds, each idling the main looper and then sleeping 5 ms,
                    // so roughly 15 s plus idle time; after that GetDeviceID() is called whether
                    // or not the device connected.
                    for (int i = 0; i < 3000 && device.IsConnected() != 1; i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        sleep();
                    }
                    // The SUID is stored in hex so the SE server stub treats this device as
                    // enrolled.
                    tzServers.enrolled.add(UUIDUtils.SUIDToHexString(device.GetDeviceID().suid()));
                } catch (Exception e) {
                    // Any setup failure becomes an unchecked exception, so the test fails at once.
                    throw new IllegalStateException(e);
                }
                break;
            case "TAP":
                code = "8";
                Tee.reset();
                try {
                    // The handle is kept so stop() can close the server.
                    tam = StubServer.start(TamServer.HOST, new TamServer());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case "SKT":
                code = "1";
                operator(tm, "45005");
                UsimFiles.insert("89820512345678901234", "450051234567890", AppletFeatures.AID_MOBILETOUCH_SMARTPAY, 0, 0);
                // Clears these static instance fields so objects from an earlier test are not
                // reused.
                GlobalRepository.instance = null;
                USPManager.instance = null;
                OTAManager.instance = null;
                SEIO.instance = null;
                Perso.instance = null;
                // The without argument lets a test leave one app out; without the SEIO agent the
                // app can still get it later through installFromStore().
                if (!SOPService.PACKAGE_SEIO_AGENT_APP.equals(without)) {
                    AgentApps.installSeio(app, "1.0");
                }
                SKTConstants skt = new SKTConstants();
                try {
                    // The stub server is given the same MDN and the keys that SKTConstants
                    // supplies to the app.
                    sktServer = new SktServer().start();
                    sktServer.mdn = "01012345678";
                    sktServer.appKey = skt.GetAPPKey();
                    sktServer.clientKey1 = skt.GetClientKey1();
                    sktServer.clientKey2 = skt.GetClientKey2();
                    sktServer.grant(app.getPackageName(), skt.GetSTID(), new String[] {"APPLET_SEIO", "APPLET_PERSO"},
                            new String[] {skt.GetAIDString()}, new String[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                installUnless(SOPService.PACKAGE_T_AUTH_APP, 8, without);
                break;
            case "KT":
                code = "2";
                operator(tm, "45008");
                if (!SOPService.PACKAGE_KT_AGENT_APP.equals(without)) {
                    // Both keys come from the app's own string resources, and the agent registers
                    // them for this package.
                    AgentApps.installKt(app, 21, "2.1.5", app.getString(com.veltavio.smartonepass.R.string.kt_ufin_key_real),
                            app.getString(com.veltavio.smartonepass.R.string.kt_aid_key));
                }
                installUnless(SOPService.PACKAGE_KT_AUTH_APP, 1, without);
                break;
            case "LGU":
                code = "3";
                operator(tm, "45006");
                ShadowBuild.setModel("LM-V500L");
                if (!SOPService.PACKAGE_LGT_AGENT_APP.equals(without)) {
                    AgentApps.installLgu(app, 100, new LGUConstants().GetClientID(), new LGUConstants().GetAPPKey());
                }
                installUnless(SOPService.PACKAGE_LGT_AUTH_APP, 19, without);
                break;
            default:
                throw new IllegalArgumentException("medium " + name);
        }
        return code;
    }

    /** Stops the carrier servers the medium needed. */
    public void stop() {
        // Each server exists only if its medium was set up, hence the null checks; tam.stop(0)
        // stops without waiting for open exchanges.
        if (sktServer != null) {
            sktServer.stop();
        }
        if (tzServers != null) {
            tzServers.stop();
        }
        if (tam != null) {
            tam.stop(0);
        }
    }

    private static void operator(TelephonyManager tm, String code) {
        // SIM and network operator are set together, so both report the same code.
        shadowOf(tm).setSimOperator(code);
        shadowOf(tm).setNetworkOperator(code);
    }

    private void installUnless(String packageName, int versionCode, String without) {
        if (!packageName.equals(without)) {
            install(packageName, versionCode);
        }
    }

    /** The server's media list: the given medium first, then the others. */
    public static List<String> mediaListFirst(String code) {
        // Example: code "2" gives [2, 4, 8, 1, 3]. remove(Object) drops the equal string; an
        // unknown code is not found, so the list grows to six entries with that code first.
        List<String> list = new ArrayList<>(Arrays.asList("4", "8", "1", "2", "3"));
        list.remove(code);
        list.add(0, code);
        return list;
    }

    /** The broadcasts the app sent, with their extras and permission. */
    public List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction() + " " + show(intent.getExtras()));
        }
        // Clearing after reading means each call returns only the broadcasts sent since the
        // previous call.
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    /** A bundle with its byte arrays in hex. */
    public static String show(Bundle bundle) {
        // Keys are sorted through a TreeSet so the output is stable. Byte arrays print in hex,
        // object arrays through Arrays.toString, and anything else through String.valueOf.
        // Example: a="1" and b="2" give {a=1, b=2}.
        if (bundle == null) {
            return "{}";
        }
        StringBuilder out = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            // A length above 1 means an entry is already written, so a separator comes first.
            out.append(out.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof byte[] ? ByteUtils.BytesToHexString((byte[]) value)
                            : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
        }
        return out.append('}').toString();
    }

    /**
     * The calling app binds SOPService through SOPConnector and sends the command. As Android does for
     * a bound service, the first bind creates the service and the last unbind destroys it.
     */
    public void call(int apiCode, Bundle extras) {
        // Reset before sending, so nextScreen() and await() wait for this call's answer.
        result = null;
        ShadowToast.reset();
        if (service == null) {
            // Created only when none exists; later calls before await() unbinds reuse the same
            // instance.
            service = Robolectric.buildService(SOPService.class, BIND).create();
            // Registers the service's binder so the connector's bind gets it directly.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SOPService.class), service.get().onBind(BIND));
        }
        // A fresh connector for each call; await() unbinds only the latest one.
        connector = new SOPConnector("Host", app);
        // Pre-increment gives this call its number; a callback from an older call sees a larger
        // calls value and is ignored.
        final int call = ++calls;
        connector.executeCommand(apiCode, new A2AData(null, null, extras), new ISOPCommandCallBack.Stub() {
            @Override
            public void onCommandResult(int command, A2AData data) {
                // Every callback is recorded here, stale ones and repeats included, even though
                // result keeps only one.
                answers.add(command + " " + data.getResultCode());
                // the calling app takes the first answer to its call
                if (call == calls && result == null) {
                    result = data;
                }
            }
        });
    }

    /** Runs Android until the result comes or the service starts a screen; then the screen, else null. */
    public Activity nextScreen() {
        // Gives up after 30 s of wall time and returns null, so a missing answer fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // An activity of this app is built, taken through setup and made the current screen.
            // An intent for another package is recorded and may count as an install from the
            // store.
            if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            } else if (intent != null) {
                otherScreens.add(intent);
                installFromStore(intent);
            }
            // The 5 ms pause lets background threads post work to the main looper between rounds.
            sleep();
        }
        return null;
    }

    /**
     * The user installs an app whose store page was opened, or the SEIO agent whose installer was
     * opened on the copied package file; Android then broadcasts PACKAGE_ADDED.
     */
    public void installFromStore(Intent intent) {
        Uri page = intent.getData();
        // Finds the package two ways: a market: URI names it in its id query parameter, and an
        // APK-typed intent whose path is an existing file named SEUtility.APK_FILE_NAME stands for
        // the SEIO agent. Anything else gives null and installs nothing.
        String packageName = page == null ? null : "market".equals(page.getScheme()) ? page.getQueryParameter("id")
                : SEUtility.MIME_TYPE_APK.equals(intent.getType()) && SEUtility.APK_FILE_NAME.equals(page.getLastPathSegment())
                        && new File(page.getPath()).isFile() ? SEUtility.SEIO_PACKAGE_NAME : null;
        // Skips the app itself and any package already installed, so each package is added and
        // announced only once.
        if (packageName != null && !packageName.equals(app.getPackageName()) && !PackageUtils.IsInstalledPackage(app, packageName)) {
            if (SEUtility.SEIO_PACKAGE_NAME.equals(packageName)) {
                AgentApps.installSeio(app, "1.0");
            } else {
                // Other store apps get versionCode 100 and no service.
                install(packageName, 100);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
        }
    }

    public A2AData await() {
        long end = System.currentTimeMillis() + 30000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // One more idle after the result, so activities started along with the answer are queued
        // before they are drained into otherScreens.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            otherScreens.add(intent);
        }
        // Runs only after a result and while the connector is bound. It unbinds, calls onUnbind
        // and destroys the service, so the next call() creates a new one. On timeout the service
        // stays up and null is returned.
        if (result != null && connector.bound) {
            connector.unBindService();
            service.get().onUnbind(BIND);
            service.destroy();
            service = null;
        }
        return result;
    }

    /** The texts the current screen shows (its dialog first), or the latest toast's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Order matters: the permission and auth screens are read their own way even if a dialog
        // shows; otherwise a showing dialog wins over the screen beneath it.
        if (screen instanceof PermissionCheckActivity) {
            for (String permission : shadowOf(screen).getLastRequestedPermission().requestedPermissions) {
                texts.add("asks " + permission);
            }
        } else if (screen instanceof TAuthActivity) {
            String url = shadowOf((WebView) screen.findViewById(com.veltavio.smartonepass.R.id.wv_auth_apge)).getLastLoadedUrl();
            texts.add("loads " + url);
            try (InputStream in = new URL(url).openStream()) {
                // Tags become spaces, then whitespace runs collapse. Example:
                // "<p>Hi</p>\n<b>there</b>" yields "Hi there". An I/O error is added as a text so
                // the test sees it.
                texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            } catch (IOException e) {
                texts.add(e.toString());
            }
        } else if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        } else if (screen != null) {
            collect(screen.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a view gives no texts, since only view trees are collected.
        if (toast != null && toast.getView() != null) {
            collect(toast.getView(), texts);
        }
        return texts;
    }

    /**
     * Presses a button of the current screen by its id name; on the permission screen "allow" or
     * "deny", on the auth page "OK" (the page calls AuthBridge.pageFinish()).
     */
    public void press(String button) throws Exception {
        if (screen instanceof PermissionCheckActivity) {
            boolean allow = "allow".equals(button);
            if (allow) {
                // Granting before the result is delivered means a permission check by the screen
                // then succeeds; on deny the permission stays as it was.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            screen.onRequestPermissionsResult(111, new String[] {Manifest.permission.READ_PHONE_STATE},
                    new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        } else if (screen instanceof TAuthActivity) {
            Object bridge = shadowOf((WebView) screen.findViewById(com.veltavio.smartonepass.R.id.wv_auth_apge)).getJavascriptInterface("AuthBridge");
            // Calls the bridge's pageFinish by reflection, as the page's script would.
            bridge.getClass().getMethod("pageFinish").invoke(bridge);
        } else {
            // The id name is looked up in the app's resources. A view in a showing dialog is
            // preferred, else the screen's; if neither has it, performClick on null throws.
            int id = app.getResources().getIdentifier(button, "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            (view != null ? view : screen.findViewById(id)).performClick();
        }
        // Idles so the effects of the press run before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        // Hidden subtrees are skipped whole. Texts come in depth-first order, and empty TextViews
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which Thread.sleep cleared, for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
