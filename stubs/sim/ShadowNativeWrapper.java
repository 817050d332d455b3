package sim;

import com.talnobex.components.thpagent.agent.InitializationResult;
import com.talnobex.components.thpagent.agent.NativeWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the natives of libotainit behind NativeWrapper: otainit prepares the simulated TEE. */
@Implements(NativeWrapper.class)
public class ShadowNativeWrapper {
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Called as (TEE choice, native library path, files dir, lta, sdta, mwgetat). */
    @Implementation
    protected static InitializationResult otainit(int choice, String nativeLibraryPath, String filesDir, byte[] lta,
            byte[] sdta, byte[] mwgetat) {
        return Tee.get().otainit(choice, lta, sdta, mwgetat);
    }

    @Implementation
    protected static void registerPlatformContext(Object context) {
    }
}
