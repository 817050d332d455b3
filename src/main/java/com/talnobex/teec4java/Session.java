package com.talnobex.teec4java;

import android.util.Base64;

import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.utils.HexUtils;

/**
 * The TEEC and trusted application connection container. Use this object to open connection to
 * trusted application, close it and send commands.
 */
public final class Session {
    public long session;
    public Context context;
    public byte[] uuid;
    public Logger log;
    public boolean open = false;

    // Constructor

    /**
     * Open the session to the trusted application with given UUID.
     * 
     * @param context
     *           - the context of TEEC
     * @param uuid
     *           - the UUID of the trusted application
     * @param log
     *           - the logger whose level and use case are taken over
     * @throws TEEUnavailableException
     */
    public Session(Context context, byte[] uuid, Logger log) throws TEEUnavailableException {
        this.uuid = uuid;
        this.context = context;
        // Uses its own logger with the caller's level and use case, tagged TEEC4JAVA.
        this.log = new Logger(log.getLevel(), "TEEC4JAVA", log.getUseCase());

        NativeReturn nr = new NativeReturn();
        log.debug("opening session to " + HexUtils.toHexString(this.uuid));
        // The native call fills nr with status and origin. The returned handle is checked
        // separately below.
        this.session = Teec.openSession(this.context.context, uuid, nr);

        try {
            // Any failure status, whether from the TA or the framework, is rethrown as
            // TEEUnavailableException with the original as cause. The caller therefore never
            // receives a session whose open failed.
            Teec.errorToException(nr.getStatus(), nr.getOrigin(), "TEEC_openSession");
        } catch (Exception e) {
            throw new TEEUnavailableException(e.getMessage(), e);
        }

        // open is true only when the status was success and the handle is nonzero.
        if (this.session != 0) {
            open = true;
        }
    }

    /**
     * An additional wrapper for close() method.
     */
    public void close() {
        close(false);
    }

    /**
     * Closes session and optionally closes of context
     * 
     * @param clearContext
     *           should the call close also context of the session
     */
    public void close(boolean clearContext) {
        // The handle is zeroed and open is cleared whatever the native close did, so finalize will
        // not close it again.
        log.debug("closing session to %s ", HexUtils.toHexString(this.uuid));
        Teec.closeSession(session);
        session = 0;
        open = false;
        log.debug("closed session to %s ", HexUtils.toHexString(this.uuid));

        // Closing the context zeroes the handle of the shared Context object, which affects every
        // holder of that object.
        if (clearContext) {
            log.trace("clearing context");
            context.close();
            log.trace("context cleared");
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Closes the native session only if close was never called.
        if (session != 0) {
            Teec.closeSession(session);
        }
        super.finalize();
        open = false;
    }

    // Commands

    /**
     * Assume a command only needs a command id, no buffers, no values.
     * 
     * @throws TEEUnavailableException
     */
    public void invoke(int commandId) throws TEEUnavailableException {
        invoke(commandId, null, null);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Assume a command has only one parameter, no values.
     */
    public void invoke(int commandId, MemoryReference p1) throws TEEUnavailableException {
        invoke(commandId, p1, null);
    }

    /**
     * All other permutations.
     */
    public void invoke(int commandId, MemoryReference p1, MemoryReference p2)
            throws TEEUnavailableException {
        NativeReturn nr = new NativeReturn();
        if (p1 != null) {
            // Flag 2 is Base64.NO_WRAP, which keeps the buffer on one log line. Only p1 is logged.
            log.trace("InvokeCommand parameter 1 buffer (base64):" + Base64.encodeToString(p1.buffer, 2));
            log.trace("InvokeCommand parameter 1 buffer (hex):" + HexUtils.toHexString(p1.buffer));
        }
        log.debug(String.format("InvokeCommand with command id 0x%X started", commandId));
        // Slots three and four are always null, so this wrapper passes at most two memory
        // references.
        Teec.invokeCommand(session, commandId, p1, p2, null, null, nr);
        // %08X prints the int in two's complement, so TEEC_ERROR_BAD_PARAMETERS shows as
        // 0xFFFF0006.
        log.debug(String.format("InvokeCommand result: 0x%08X", nr.getStatus()));

        try {
            Teec.errorToException(nr.getStatus(), nr.getOrigin(), "TEEC_invokeCommand");
        } catch (Exception e) {
            // The int status becomes nativeReturnCode through sign extension, so 0xFFFF0006 is
            // stored as -65530.
            throw new TEEUnavailableException(e.getMessage(), e, new Long(nr.getStatus()));
        }
    }
}
