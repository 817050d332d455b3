package sim;

import static java.lang.invoke.MethodType.methodType;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Stand-in for the device's own file system where the code checks absolute device paths
 * (/dev/mobicore, /dev/mobicore-user, the MobiCore registry under /data, the root key under /efs):
 * a RobolectricTestRunner whose sandbox sends File.exists() of those paths, called from the
 * instrumented packages (robolectric.properties instrumentedPackages), to the same path under the
 * stand-in device's root folder (system property sim.device.root). Nothing reaches the real root;
 * every other path is checked as it is. URL.openConnection() from those packages goes through
 * LoopbackHttps.
 */
public class DeviceRunner extends RobolectricTestRunner {
    public static final String ROOT = "sim.device.root";
    private static final String[] DEVICE_PATHS = { "/dev/mobicore", "/data/", "/efs/" };

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new FileExists());
        interceptors.add(new UrlOpen());
        return interceptors;
    }

    /** The file that stands for this device path on the stand-in device (the path itself elsewhere). */
    public static File file(String path) {
        String root = System.getProperty(ROOT);
        if (root != null && path.startsWith("/")) {
            for (String prefix : DEVICE_PATHS) {
                if (path.startsWith(prefix)) {
                    return new File(root, path);
                }
            }
        }
        return new File(path);
    }

    /** A fresh, empty stand-in device root; with mobicore its TEE device nodes exist. */
    public static File newDevice(boolean mobicore) throws java.io.IOException {
        File root = java.nio.file.Files.createTempDirectory("device").toFile();
        System.setProperty(ROOT, root.getPath());
        if (mobicore) {
            for (String node : new String[] { "/dev/mobicore", "/dev/mobicore-user" }) {
                File f = file(node);
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        }
        return root;
    }

    public static boolean exists(File f) {
        return file(f.getPath()).exists();
    }

    public static class FileExists extends Interceptor {
        public FileExists() {
            super(new MethodRef(File.class, "exists"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> exists((File) value);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(DeviceRunner.class, "exists", methodType(boolean.class, File.class));
        }
    }

    public static class UrlOpen extends Interceptor {
        public UrlOpen() {
            super(new MethodRef(java.net.URL.class, "openConnection"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> {
                try {
                    return params.length == 0 ? LoopbackHttps.open((java.net.URL) value)
                            : LoopbackHttps.open((java.net.URL) value, (java.net.Proxy) params[0]);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(LoopbackHttps.class, "open", type);
        }
    }
}
