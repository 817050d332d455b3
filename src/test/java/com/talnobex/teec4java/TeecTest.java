/*
 * Calls the SDTA directly through teec4java's Session, without THPAgent. Each test opens a session
 * on TEEHelper.SDTA_UUID against a reset Tee and sends the security containers of a bundle that
 * TaBundles builds for WHITEBOX_TA at version 0x10000. One test walks a definition, install and
 * close sequence; the other checks how framework and TA errors are wrapped in
 * TEEUnavailableException.
 */
package com.talnobex.teec4java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.talnobex.TABundle;
import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.components.thpagent.agent.TEEHelper;
import com.talnobex.components.thpagent.agent.UseCases;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.utils.ASN1Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sim.SecureElement;
import sim.TaBundles;
import sim.Tee;

@RunWith(RobolectricTestRunner.class)
public class TeecTest {
    final Logger log = new Logger(LogLevel.ERROR, "TEST", UseCases.INSTALL_TA);
    TABundle bundle;
    Session session;

    @Before
    public void setUp() throws Exception {
        Tee.reset();
        bundle = ASN1Utils.decodeASN1(TaBundles.build(Tee.WHITEBOX_TA, 0x10000), TABundle.class);
        session = new Session(new Context(null), TEEHelper.SDTA_UUID, log);
    }

    /**
     * Sends one command with TAF_HANDLE_AUTHORIZATION through a 2048-byte OUT buffer. It returns
     * only the first out.size bytes, the length the invocation reported back.
     */
    byte[] invoke(byte[] command) throws TEEUnavailableException {
        MemoryReference out = new MemoryReference(Direction.OUT, new byte[2048]);
        session.invoke(TEEHelper.TAF_HANDLE_AUTHORIZATION, new MemoryReference(Direction.IN, command), out);
        return Arrays.copyOf(out.buffer, out.size);
    }

    @Test
    public void invokesTheSdtaWithInAndOutMemoryReferences() throws Exception {
        byte[] definition = bundle.getL1SDDefinition().getValueOctets();
        // The L1 SD definition request is sent before the SD exists, so its return code is not 0.
        // After L1InstallSD returns 0, the same request decodes as a full definition whose SD id
        // equals TaBundles.L1_SD, so the three calls must stay in this order.
        assertEquals(Long.valueOf(0xFFFF0008L), ASN1Utils.decodeASN1(invoke(definition), SecurityContainer.class).getReturnCode());
        assertEquals(Long.valueOf(0), ASN1Utils.decodeASN1(invoke(bundle.getL1InstallSD().getValueOctets()), SecurityContainer.class).getReturnCode());
        GetSdDefRespSecurityContainer sd = ASN1Utils.decodeASN1(invoke(definition), GetSdDefRespSecurityContainer.class);
        assertEquals(TaBundles.L1_SD, SecureElement.BinaryHex.of(sd.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getId().uuid));
        // Closing with true resets the session's context handle to 0.
        session.close(true);
        assertEquals(0, session.context.context);
    }

    @Test
    public void errorsBecomeTheirExceptions() throws Exception {
        try {
            // Opening a session on this 16-byte UUID fails at once, with the framework's
            // ITEM_NOT_FOUND as the cause.
            new Session(new Context(null), new byte[16], log);
            fail();
        } catch (TEEUnavailableException e) {
            assertTrue(e.getCause() instanceof TeeFrameworkException.TEEC_ERROR_ITEM_NOT_FOUND);
        }
        MemoryReference small = new MemoryReference(Direction.OUT, new byte[8]);
        try {
            // An 8-byte OUT buffer is too small for the definition response. The call fails with
            // SHORT_BUFFER, and the reference's size is set above 8 to report the length needed.
            session.invoke(TEEHelper.TAF_HANDLE_AUTHORIZATION, new MemoryReference(Direction.IN, bundle.getL1SDDefinition().getValueOctets()), small);
            fail();
        } catch (TEEUnavailableException e) {
            assertTrue(e.getCause() instanceof TeeFrameworkException.TEEC_ERROR_SHORT_BUFFER);
            assertEquals("TEE operation 'TEEC_invokeCommand' returned TEEC_ERROR_SHORT_BUFFER", e.getMessage());
            assertTrue(small.size > 8);
        }
        try {
            // An unknown command id fails in the TA itself as a TaException. Masking its int
            // status with 0xFFFFFFFFL reads it as unsigned 32 bits, so it can equal the long
            // constant.
            session.invoke(0x1234, small, small);
            fail();
        } catch (TEEUnavailableException e) {
            assertTrue(e.getCause() instanceof TaException);
            assertEquals(Long.valueOf(0xFFFF000AL), Long.valueOf(((TaException) e.getCause()).getStatus() & 0xFFFFFFFFL));
        }
    }
}
