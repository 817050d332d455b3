package sim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.cysanix.seio.SEIOAgentService;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.kt.ollehusimmanager.KTClientService;
import com.kt.ollehusimmanager.rcvdata.UsimInfo;
import com.priralio.tsmproxy.TsmClientService;

import org.robolectric.Robolectric;

/**
 * Installs the stand-in agent apps on the Robolectric device: the package (with its versionCode and
 * service) in the package manager, and the service's binder for the exact intent that the client
 * library binds with.
 */
public final class AgentApps {
    private AgentApps() {
    }

    /** The KT USIM manager (media 18), which knows the client's UFIN key and AID key, over a card of a supported model. */
    public static void installKt(Application app, int versionCode, String versionName, String ufinKey, String aidKey) {
        KTClientService.clients.clear();
        KTClientService.clients.put(app.getPackageName(), new String[] { ufinKey, aidKey });
        KTClientService.card = new UsimInfo("[GE-L1650]", "GEMALTO", "GP", "2.2.1");
        KTClientService.csn = "4750A1B2C3D4E5F6";
        KTClientService.cin = "0125";
        Intent intent = new Intent().setClassName("com.kt.ollehusimmanager", "com.kt.ollehusimmanager.KTClientService");
        install(app, intent, versionCode, versionName, KTClientService.class);
    }

    /** The LGU TSM proxy (media 19), which knows the client's id and app key. */
    public static void installLgu(Application app, int versionCode, String clientId, String appKey) {
        TsmClientService.clients.clear();
        TsmClientService.clients.put(app.getPackageName(), new String[] { clientId, appKey });
        Intent intent = new Intent("com.priralio.tsmproxy.ITsmClientService")
                .setClassName("com.priralio.tsmproxy", "com.priralio.tsmproxy.TsmClientService");
        install(app, intent, versionCode, String.valueOf(versionCode), TsmClientService.class);
    }

    /** The SEIO agent of the cysanix library (media 17), bound by action and package. */
    public static void installSeio(Application app, String versionName) {
        SEIOAgentService.version = versionName;
        Intent intent = new Intent(GlobalRepository.SEIO_ACTION).setPackage(SEUtility.SEIO_PACKAGE_NAME);
        install(app, intent, new ComponentName(SEUtility.SEIO_PACKAGE_NAME, SEIOAgentService.class.getName()), 1, versionName, SEIOAgentService.class);
    }

    /** The MobiCore Root PA (media 1), bound by its action made explicit through the package manager. */
    public static void installRootPa(Application app) throws Exception {
        ComponentName component = new ComponentName(RootPaService.PACKAGE, RootPaService.class.getName());
        install(app, new Intent(RootPaService.ACTION).setComponent(component), 1, "1.0", RootPaService.class);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = app.getPackageManager().getPackageInfo(RootPaService.PACKAGE, PackageManager.GET_SERVICES).services[0];
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RootPaService.ACTION), resolved);
    }

    private static void install(Application app, Intent intent, int versionCode, String versionName, Class<? extends Service> service) {
        install(app, intent, intent.getComponent(), versionCode, versionName, service);
    }

    private static void install(Application app, Intent intent, ComponentName component, int versionCode, String versionName, Class<? extends Service> service) {
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = info.packageName;
        serviceInfo.name = component.getClassName();
        serviceInfo.exported = true;
        serviceInfo.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[] { serviceInfo };
        shadowOf(app.getPackageManager()).installPackage(info);
        Service instance = Robolectric.buildService(service, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, instance.onBind(intent));
    }
}
