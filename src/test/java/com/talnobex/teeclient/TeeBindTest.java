/*
 * Checks TeeBind's bind and unbind return codes against a service registered in Robolectric's
 * package manager. A first bind returns 0, a repeat returns 1 and an unresolvable action returns
 * 2; unbinding twice gives 0, then 2. TeeClientUtils can then bind the same target again after
 * TeeBind has released it.
 */
package com.talnobex.teeclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.talnobex.teeclientutils.TeeClientUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeeBindTest {
    static final String TARGET = "com.talnobex.tee.DAEMON";

    @Test
    public void bindsATargetOnceAndReportsTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName daemon = new ComponentName("com.talnobex.tee", "com.talnobex.tee.Daemon");
        // Both the service and its intent filter for TARGET are registered; the NONE action, which
        // has neither, does not resolve.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(daemon);
        shadowOf(app.getPackageManager()).addIntentFilterForService(daemon, new IntentFilter(TARGET));
        TeeBind.registerContext(app);
        TeeClientUtils.registerContext(app);

        assertEquals(0, TeeBind.bind(TARGET));
        assertEquals(1, TeeBind.bind(TARGET));
        assertEquals(2, TeeBind.bind("com.talnobex.tee.NONE"));
        assertEquals(0, TeeBind.unbind(TARGET));
        assertEquals(2, TeeBind.unbind(TARGET));
        assertEquals(0, TeeClientUtils.bind(TARGET));
        assertEquals(0, TeeClientUtils.unbind(TARGET));
    }
}
