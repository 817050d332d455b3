package com.skt.trustzone.sppa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.SPContainerState;
import com.skt.trustzone.sppa.TzDevice;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.util.TAUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import sim.DeviceRunner;

@RunWith(DeviceRunner.class)
public class RootProvisioningTest {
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

    static CmpCommand beginRootAuth() {
        return new CmpCommand(new byte[] { 1, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0 });
    }

    /** Job 1: bind the Root PA, read SUID and version, lock, provision, container state, CMP commands. */
    @Test
    public void rootProvisioningDevice() throws Exception {
        RootProvisioningDevice rpd = new RootProvisioningDevice(device.app);
        rpd.SetListener(device.listener(RootProvisioningDeviceListener.class));
        assertNull(rpd.GetDeviceID());
        assertTrue(rpd.Connect());
        device.await(() -> device.events.stream().anyMatch(e -> e.startsWith("OnCheckDeviceSupport")));
        assertEquals(1, rpd.IsConnected());
        assertTrue(device.saw("OnBind"));
        assertEquals(16, rpd.GetDeviceID().suid().length);
        assertEquals(0x20000, rpd.GetVersion().version().getInt("MCI"));
        assertTrue(rpd.GetCheckDeviceInfo().TZSupport);

        assertTrue(rpd.Lock(7));
        assertFalse(rpd.Lock(8));
        assertFalse(rpd.Unlock(8));
        assertTrue(rpd.Unlock(7));

        List<CmpResponse> responses = new ArrayList<>();
        assertTrue(rpd.ExecuteCmpCommand(beginRootAuth(), responses, 0));
        assertEquals(11, responses.get(0).returnCode());
        assertFalse(rpd.executeCmpCommandList(0, List.of(beginRootAuth()), new ArrayList<>()));

        assertFalse(rpd.IsRootContainerRegistered());
        assertFalse(rpd.GetSPContainerState(SPID));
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

        assertTrue(rpd.Disconnect());
        assertEquals(-1, rpd.IsConnected());
        assertTrue(device.saw("OnUnbind"));
    }
}
