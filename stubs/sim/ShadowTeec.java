package sim;

import com.talnobex.teec4java.NativeReturn;
import com.talnobex.teec4java.Parameter;
import com.talnobex.teec4java.Teec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the natives of libTee/libTeeJni behind Teec (GP TEE client): they run on the simulated TEE. */
@Implements(Teec.class)
public class ShadowTeec {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long initializeContext(String connectionData) {
        return Tee.get().initializeContext();
    }

    @Implementation
    protected static void finalizeContext(long context) {
        Tee.get().finalizeContext(context);
    }

    @Implementation
    protected static long openSession(long context, byte[] uuid, NativeReturn nr) {
        return Tee.get().openSession(context, uuid, nr);
    }

    @Implementation
    protected static void closeSession(long session) {
        Tee.get().closeSession(session);
    }

    @Implementation
    protected static void invokeCommand(long session, int commandId, Parameter p1, Parameter p2, Parameter p3,
            Parameter p4, NativeReturn nr) {
        Tee.get().invokeCommand(session, commandId, p1, p2, nr);
    }
}
