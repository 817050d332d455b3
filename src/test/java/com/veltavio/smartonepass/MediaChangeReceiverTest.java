/*
 * Checks that the broadcast receiver empties the "media_data" preference on boot completion and
 * SIM state changes but leaves it unchanged on screen-on. cacheAfter writes a known value, sends
 * the broadcast, idles the main looper so the receiver runs, and reads the preference back.
 */
package com.veltavio.smartonepass;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veltavio.smartonepass.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String cacheAfter(String action) {
        // The value is written again before each broadcast, so every case starts from the same
        // cached entry.
        SharedPreUtil.setString(app, "media_data", ",612041000000001|20261217");
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return SharedPreUtil.getString(app, "media_data");
    }

    @Test
    public void bootAndSimChangeClearTheMediaCache() {
        assertEquals("", cacheAfter(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("", cacheAfter("android.intent.action.SIM_STATE_CHANGED"));
        assertEquals(",612041000000001|20261217", cacheAfter(Intent.ACTION_SCREEN_ON));
    }
}
