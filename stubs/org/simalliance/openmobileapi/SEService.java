package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the device's Open Mobile API (SIMalliance 2.x, org.simalliance.openmobileapi), which
 * no registry serves: one reader, the UICC, over the shared simulated secure element
 * (sim.SecureElement). Only the members that the callers use.
 */
public class SEService {
    /** Told once the service is bound; the stand-in tells it on the main looper, as a binding would. */
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader[] readers = { new Reader("SIM1") };

    public SEService(Context context, final CallBack listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.serviceConnected(SEService.this);
                }
            }
        });
    }

    public Reader[] getReaders() {
        return readers.clone();
    }

    /** Releases every session that this service opened. */
    public void shutdown() {
        for (Reader reader : readers) {
            reader.closeSessions();
        }
    }
}
