/*
 * Tests the TrustZone provisioning classes against the device, Root PA app and servers set up by
 * TzDevice. A fresh TzDevice is made for each test and its servers are stopped afterwards. Binding
 * and provisioning are asynchronous. Tests therefore call device.await with a condition, which
 * idles the main looper while background work and servers run. Listeners are proxies that record
 * each callback as "Name args" in device.events, and assertions match those strings. The last test
 * calls RootPAServiceIfc through its Binder proxy and stub.
 */
package com.skt.trustzone.sppa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gd.mobicore.pa.ifc.BooleanResult;
import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.RootPAServiceIfc;
import com.gd.mobicore.pa.ifc.SPContainerState;
import com.gd.mobicore.pa.ifc.SPContainerStructure;
import com.gd.mobicore.pa.ifc.SPID;
import com.gd.mobicore.pa.ifc.SUID;
import com.skt.trustzone.sppa.ServiceProviderProvisioingAgentListener;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.TzDevice;
import com.skt.trustzone.sppa.callback.IResponseObjectCallback;
import com.skt.trustzone.sppa.listener.RootProvisioningAgentListener;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.util.PhoneInformation;
import com.skt.trustzone.sppa.util.TAUtils;
import com.skt.trustzone.sppa.util.UUIDUtils;
import com.veltavio.util.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sim.DeviceRunner;
import sim.RootPaService;

@RunWith(DeviceRunner.class)
public class RootProvisioningTest {
    /**
     * The service provider container id used by most requests; 4711, 815 and 816 serve as further
     * ids.
     */
    static final int SPID = 239812;
    TzDevice device;

    @Before
    public void setUp() throws Exception {
        device = new TzDevice(true);
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Builds the same 12-byte CMP command each time. Before provisioning it yields return code 11;
     * afterwards its response verifies against id 1, and over the interface its response id is
     * 0x80000001.
     */
    static CmpCommand beginRootAuth() {
        return new CmpCommand(new byte[] { 1, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0 });
    }

    /** Job 1: bind the Root PA, read SUID and version, lock, provision, container state, CMP commands. */
    @Test
    public void rootProvisioningDevice() throws Exception {
        RootProvisioningDevice rpd = new RootProvisioningDevice(device.app);
        rpd.SetListener(device.listener(RootProvisioningDeviceListener.class));
        // No device id is known before Connect.
        assertNull(rpd.GetDeviceID());
        assertTrue(rpd.Connect());
        // Connect returns true at once; the binding completes later, signalled by the
        // OnCheckDeviceSupport callback.
        device.await(() -> device.events.stream().anyMatch(e -> e.startsWith("OnCheckDeviceSupport")));
        assertEquals(1, rpd.IsConnected());
        assertTrue(device.saw("OnBind"));
        assertEquals(16, rpd.GetDeviceID().suid().length);
        assertEquals(0x20000, rpd.GetVersion().version().getInt("MCI"));
        assertTrue(rpd.GetCheckDeviceInfo().TZSupport);

        // The lock is held by id 7, so locking or unlocking with 8 fails until 7 releases it.
        assertTrue(rpd.Lock(7));
        assertFalse(rpd.Lock(8));
        assertFalse(rpd.Unlock(8));
        assertTrue(rpd.Unlock(7));

        List<CmpResponse> responses = new ArrayList<>();
        // A single command call returns true even though its return code is 11, while the list
        // call returns false before provisioning and true afterwards.
        assertTrue(rpd.ExecuteCmpCommand(beginRootAuth(), responses, 0));
        assertEquals(11, responses.get(0).returnCode());
        assertFalse(rpd.executeCmpCommandList(0, List.of(beginRootAuth()), new ArrayList<>()));

        assertFalse(rpd.IsRootContainerRegistered());
        assertFalse(rpd.GetSPContainerState(SPID));
        // Provisioning starts in the background; waiting for the root container also covers the SP
        // container, as both are checked straight after.
        assertTrue(rpd.doSPProvisioning(rpd.GetApplicationId(), SPID));
        device.await(rpd::IsRootContainerRegistered);
        assertTrue(TAUtils.ExistRootContainer());
        assertTrue(TAUtils.ExistSPContainer(SPID));
        assertTrue(rpd.IsSPContainerRegistered(SPID));
        assertTrue(rpd.GetSPContainerState(SPID));
        assertEquals(SPContainerState.REGISTERED, rpd.GetSPContainerStructure(SPID).state());

        responses.clear();
        assertTrue(rpd.executeCmpCommandList(0, List.of(beginRootAuth()), responses));
        assertTrue(RootProvisioningDevice.VerifyCmpResponse(responses.get(0), 1));
        assertFalse(RootProvisioningDevice.VerifyCmpResponse(responses.get(0), 2));

        // Disconnecting sets IsConnected to -1 and raises OnUnbind.
        assertTrue(rpd.Disconnect());
        assertEquals(-1, rpd.IsConnected());
        assertTrue(device.saw("OnUnbind"));
    }

    /** Job 2: root and SP provisioning with progress and finish, after the factory-reset check cleaned the SE's containers. */
    @Test
    public void rootProvisioningAgent() throws Exception {
        RootProvisioningAgent rpa = new RootProvisioningAgent(device.app);
        rpa.SetListener(device.listener(RootProvisioningAgentListener.class));
        rpa.Connect();
        device.await(() -> device.saw("OnBind"));
        String suid = UUIDUtils.SUIDToHexString(rpa.GetDeviceID().suid());
        // Adding the SUID to both server sets makes the device count as enrolled and as having
        // containers on the server side.
        device.servers.enrolled.add(suid);
        device.servers.withContainers.add(suid);

        assertTrue(rpa.DoProvisioning(0, SPID));
        // A second request while the first runs returns false, yet the expected sequence still
        // shows container 4711 being created and then registered. The filter keeps OnC (but not
        // OnCheck), OnA and OnF events.
        assertFalse(rpa.DoProvisioning(0, 4711));
        device.await(() -> device.saw("OnFinish true"));
        assertEquals(List.of("OnConnectingSE", "OnAuthenticatingSOC", "OnCreateRootContainer", "OnAuthenticatingRoot",
                "OnCreateServiceProviderContainer " + SPID, "OnCreateServiceProviderContainer 4711", "OnFinish true"),
                device.events.stream().filter(e -> e.startsWith("OnC") && !e.startsWith("OnCheck") || e.startsWith("OnA") || e.startsWith("OnF")).toList());
        assertTrue(rpa.IsSPContainerRegistered(4711));
        // Exactly one container report, naming REGISTRY_OBJECT_NOT_AVAILABLE, reached the server
        // during provisioning.
        assertEquals(1, device.servers.containerReports.size());
        assertTrue(device.servers.containerReports.get(0).contains("REGISTRY_OBJECT_NOT_AVAILABLE"));

        // With the root container in place the factory-reset check reports nothing.
        rpa.FactoryReset();
        assertEquals(1, device.servers.containerReports.size());

        rpa.Finalize();
        // Finalize leaves the agent disconnected (-1).
        assertEquals(-1, rpa.IsConnected());

        // The Root PA is locked by another caller: its error broadcast reaches the listener.
        RootProvisioningAgent other = new RootProvisioningAgent(device.app);
        other.SetListener(device.listener(RootProvisioningAgentListener.class));
        other.Connect();
        device.await(() -> other.IsConnected() == 1);
        // While the lock is held under id 99, DoRootProvisioning still returns true; the failure
        // arrives later through the listener as OnError 9.
        assertTrue(other.Lock(99));
        assertTrue(other.DoRootProvisioning(0));
        device.await(() -> device.events.stream().anyMatch(e -> e.startsWith("OnError 9 ")));
    }

    /** Job 2: a provisioning asked for after an earlier one finished or failed runs too, also in the SP agent, which overrides OnFinish. */
    @Test
    public void provisioningAgainAfterFinishOrError() throws Exception {
        RootProvisioningAgent rpa = new RootProvisioningAgent(device.app);
        rpa.SetListener(device.listener(RootProvisioningAgentListener.class));
        rpa.Connect();
        device.await(() -> rpa.IsConnected() == 1);
        assertTrue(rpa.DoProvisioning(0, SPID));
        // A repeat request for the same id while provisioning runs is refused.
        assertFalse(rpa.DoProvisioning(0, SPID));
        device.await(() -> device.saw("OnFinish true"));
        assertTrue(rpa.DoProvisioning(0, 4711));
        device.await(() -> rpa.IsSPContainerRegistered(4711));

        // Locking makes the next provisioning end in OnError 9 from the broadcast receiver; after
        // unlocking, the same id 815 provisions normally.
        assertTrue(rpa.Lock(99));
        assertTrue(rpa.DoProvisioning(0, 815));
        device.await(() -> device.saw("OnError 9 BroadcastReceiver:RootPAProvisioning.ERROR"));
        assertTrue(rpa.Unlock(99));
        assertTrue(rpa.DoProvisioning(0, 815));
        device.await(() -> rpa.IsSPContainerRegistered(815));
        rpa.Finalize();

        // For this agent Connect alone runs provisioning to OnFinish true. Events are cleared
        // before each wait so the second await needs a fresh OnFinish.
        ServiceProviderProvisioningAgent sppa = new ServiceProviderProvisioningAgent(device.app, 816);
        sppa.SetListener(device.listener(ServiceProviderProvisioingAgentListener.class));
        device.events.clear();
        sppa.Connect();
        device.await(() -> device.saw("OnFinish true"));
        device.events.clear();
        sppa.DoServiceProviderProvisioning(true);
        device.await(() -> device.saw("OnFinish true"));
        sppa.Finalize();
    }

    /** Job 4: the Service Enabler's availability answer through DeviceAvailabilityChecker and DeviceChecker; DummyAgent's posts. */
    @Test
    public void serviceEnablerAndDummyAgent() throws Exception {
        RootProvisioningDevice rpd = new RootProvisioningDevice(device.app);
        rpd.Connect();
        device.await(() -> rpd.IsConnected() == 1);
        String suid = UUIDUtils.SUIDToHexString(rpd.GetDeviceID().suid());
        DeviceAvailabilityChecker checker = new DeviceAvailabilityChecker(TrustZoneConstants.SE_URL(), suid);
        // The checker asks the server on each call: FAILURE_OTA_NOT_AVAILABLE before enrolment,
        // SUCCESSFUL_DEVICE_AVAILABLE after.
        assertEquals(DeviceAvailabilityChecker.DeviceAvailabilityEventType.FAILURE_OTA_NOT_AVAILABLE, checker.CheckResult());
        device.servers.enrolled.add(suid);
        assertEquals(DeviceAvailabilityChecker.DeviceAvailabilityEventType.SUCCESSFUL_DEVICE_AVAILABLE, checker.CheckResult());
        rpd.DeviceChecker(device.listener(IResponseObjectCallback.class));
        device.await(() -> device.saw("OnResponse true"));

        // Each successful DummyAgent post is stored in servers.providerPosts, in order.
        DummyAgent dummy = new DummyAgent(device.app, ServerUrl.of("https://tzsm.example/service-provider/keys"));
        assertTrue(dummy.DoSendKey("sp-1", "https://sp.example/register", "00112233"));
        assertTrue(dummy.DoSendSubscribe("sp-1", "https://sp.example/subscribe", new PhoneInformation(device.app)));
        assertEquals(new JSONObject(device.servers.providerPosts.get(0)).getString("appInitialSecretKey"), "00112233");
        assertEquals(new JSONObject(device.servers.providerPosts.get(1)).getString("subscriberUrl"), "https://sp.example/subscribe");
        // Port 1 on localhost is unreachable, so sending fails and returns false.
        assertFalse(new DummyAgent(device.app, "http://127.0.0.1:1/none").DoSendKey("sp-1", "u", "k"));

        // A check that fails (the server is unreachable) is reported once, as an error.
        device.events.clear();
        // Pointing the device at an unreachable URL makes the check fail with OnError 4098. The
        // sleep and the extra await give any second report time to arrive before exactly one event
        // is asserted.
        rpd.m_szSeUrl = "https://127.0.0.1:1/none/";
        rpd.DeviceChecker(device.listener(IResponseObjectCallback.class));
        device.await(() -> device.events.stream().anyMatch(e -> e.startsWith("OnError 4098 ")));
        Thread.sleep(200);
        device.await(() -> true);
        assertEquals(1, device.events.size());
    }

    /** Proxy and Stub of RootPAServiceIfc agree on the parcels: out-parameters and lists come back through a transaction. */
    @Test
    public void rootPaInterfaceOverParcels() throws Exception {
        // The proxy wraps the IBinder from RootPaService.onBind, so each call is marshalled
        // through Parcels to the Stub.
        RootPAServiceIfc proxy = new RootPAServiceIfc.Stub.Proxy(Robolectric.buildService(RootPaService.class).create().get().onBind(null));
        SUID suid = new SUID();
        assertTrue(proxy.getDeviceId(suid).isOk());
        assertEquals(16, suid.suid().length);
        assertTrue(proxy.doProvisioning(1, new SPID(SPID)).isOk());
        device.await(() -> TAUtils.ExistSPContainer(SPID));
        BooleanResult registered = new BooleanResult();
        assertTrue(proxy.isSPContainerRegistered(new SPID(SPID), registered).isOk());
        assertTrue(registered.result());
        // Releasing a lock that id 5 never took answers 9.
        assertEquals(9, proxy.releaseLock(5).result());

        List<CmpResponse> responses = new ArrayList<>();
        // ignoreError lets the list go on past the unknown command, which yields 17, to the next
        // command's response.
        CmpCommand unknown = new CmpCommand(new byte[] { 2, 0, 0, 0 });
        unknown.setIgnoreError(true);
        assertTrue(proxy.executeCmpCommands(1, List.of(unknown, beginRootAuth()), responses).isOk());
        assertEquals(17, responses.get(0).returnCode());
        assertEquals(0x80000001, responses.get(1).responseId());
        // This command has first byte 0 and ninth byte 1; it makes the whole list call return 11.
        assertEquals(11, proxy.executeCmpCommands(1, List.of(new CmpCommand(new byte[] { 0, 0, 0, 0, 12, 0, 0, 0, 1, 0, 0, 0 })), responses).result());

        SPContainerStructure structure = new SPContainerStructure();
        assertTrue(proxy.getSPContainerStructure(new SPID(SPID), structure).isOk());
        assertEquals(SPContainerState.REGISTERED, structure.state());
    }
}
