/*
 * Runs ServiceProviderProvisioningAgent against a simulated TzDevice. Each test gets a fresh
 * device and agent, connected in setUp and finalized in tearDown. Results are checked through
 * three things: the event strings the device's listener records, the jobs its servers finish, and
 * TAUtils' container lookup.
 */
package com.skt.trustzone.sppa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skt.trustzone.sppa.ServiceProviderProvisioingAgentListener;
import com.skt.trustzone.sppa.TzDevice;
import com.skt.trustzone.sppa.util.TAUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import sim.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ServiceProviderProvisioningAgentTest {
    /**
     * Every test shares these two values, so the asserted event strings embed them.
     */
    static final int SPID = 239812;
    static final String TA = "54750013000100010000000000000016";
    TzDevice device;
    ServiceProviderProvisioningAgent sppa;

    @Before
    public void setUp() throws Exception {
        device = new TzDevice(true);
        sppa = new ServiceProviderProvisioningAgent(device.app, SPID);
        sppa.SetListener(device.listener(ServiceProviderProvisioingAgentListener.class));
        // Connect only starts the work. The await blocks until the listener reports the finish, so
        // each test begins with the connection complete.
        assertTrue(sppa.Connect());
        device.await(() -> device.saw("OnFinish true"));
    }

    @After
    public void tearDown() {
        sppa.Finalize();
        device.close();
    }

    /** Job 3: install a trusted application through the Service Manager's job, uninstall it, destroy the container. */
    @Test
    public void installAndUninstall() throws Exception {
        assertTrue(sppa.IsServiceContainerRegistered());
        sppa.Install(TA, true, true);
        device.await(() -> device.saw("OnFinish " + TA + " true"));
        // Each step is checked only for presence among the recorded events, not for its order.
        for (String step : new String[] { "OnAuthenticatingSP " + SPID, "OnSPContActivate " + SPID, "OnTAContRegisterActivate " + SPID + " " + TA,
                "SaveTrustedApplicationBinary " + TA + " 128B", "OnTAContPersonalize " + SPID + " " + TA,
                "SavePersonalizationData " + TA + " " + SPID + " 48B" }) {
            assertTrue(step, device.saw(step));
        }
        assertTrue(TAUtils.ExistTLTContainer(SPID, TA));
        // Each operation adds one finished job: the install brings the count to 1, and the
        // uninstall below brings it to 2.
        assertEquals(1, device.servers.finishedJobs.size());
        assertEquals(1, sppa.GetSPContainerStructure().tcList().size());

        sppa.Uninstall(null);
        assertFalse(TAUtils.ExistTLTContainer(SPID, TA));
        assertEquals(2, device.servers.finishedJobs.size());
        assertTrue(sppa.DestroyContainer(SPID));
        assertFalse(device.events.stream().anyMatch(e -> e.startsWith("OnError")));
    }

    /** Without a listener the install still runs the Service Manager's job to its end. */
    @Test
    public void installWithoutListener() throws Exception {
        // With no listener there are no events to await, so the wait polls the servers'
        // finished-job count instead.
        sppa.SetListener(null);
        sppa.Install(TA, true, true);
        device.await(() -> device.servers.finishedJobs.size() == 1);
        assertTrue(TAUtils.ExistTLTContainer(SPID, TA));
    }

    /** A lock held by another caller: the SM job fails and both errors reach the listener. */
    @Test
    public void installWithoutLockFails() throws Exception {
        // A lock taken under a different id makes the install's own job fail.
        assertTrue(sppa.Lock(99));
        sppa.Install(TA, true, true);
        device.await(() -> device.saw("OnError -268369920 Create TLT Failed"));
        assertTrue(device.saw("OnError -268368880 Install TA Failed"));
        assertTrue(device.servers.finishedJobs.isEmpty());
    }

    /** The perso data container in a CMP response: error code at 4, length at 16, data from 20. */
    @Test
    public void personalizationData() {
        byte[] container = new byte[23];
        container[16] = 3;
        // The container is 23 bytes with length 3 at offset 16. Data starting at offset 20 then
        // ends exactly at 23, so the save succeeds and records 3 bytes.
        assertEquals(0, sppa.savePersonalizationData(TA, 1, container));
        assertTrue(device.saw("SavePersonalizationData " + TA + " 1 3B"));
        container[16] = 4;
        // Length 4 would need 24 bytes, so the result is -1. A 7-byte array is too short for the
        // header and also gives -1.
        assertEquals(-1, sppa.savePersonalizationData(TA, 1, container));
        assertEquals(-1, sppa.savePersonalizationData(TA, 1, new byte[7]));
        container[7] = 5;
        // The length is still 4 here, yet the result is 5. A nonzero code in the field at offset 4
        // is therefore returned before the length is checked.
        assertEquals(5, sppa.savePersonalizationData(TA, 1, container));
    }
}
