package com.skt.trustzone.sppa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import sim.AgentApps;
import sim.DeviceRunner;
import sim.SecureElement;
import sim.TzServers;

/** The TrustZone tests' device: a stand-in device root (with or without MobiCore), the Root PA app, the servers, and a listener that records its calls. */
public class TzDevice {
    public final Application app = RuntimeEnvironment.getApplication();
    public final TzServers servers;
    public final List<String> events = new ArrayList<>();

    public TzDevice(boolean mobicore) throws Exception {
        DeviceRunner.newDevice(mobicore);
        SecureElement.reset();
        TrustZoneConstants.CONNECT_LEVEL = 1;
        AgentApps.installRootPa(app);
        servers = new TzServers().start();
    }

    /** A listener of this type that records "Name arg..." for each call and answers 0. */
    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
            }
            StringBuilder event = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                event.append(' ').append(arg instanceof byte[] ? ((byte[]) arg).length + "B" : String.valueOf(arg));
            }
            synchronized (events) {
                events.add(event.toString());
            }
            return method.getReturnType() == int.class ? 0 : null;
        }));
    }

    public boolean saw(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    /** Runs the main looper until the condition holds (background tasks and the servers run meanwhile). */
    public void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out; events " + Arrays.toString(events.toArray()));
    }

    public void close() {
        servers.stop();
    }
}
