/*
 * Checks that the packaged resources resolve. It inflates the common dialog layout and finds its
 * views, formats a string with another string as its argument, compares the app and library ids
 * for the url string, reads an integer from the thpagent library, and opens a raw resource and a
 * drawable.
 */
package com.veltavio.smartonepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources answer to the ids of the first commit's R classes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsAndStringsResolveByTheGivenIds() {
        Context context = RuntimeEnvironment.getApplication();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_common_dialog, null);
        assertNotNull(view.findViewById(R.id.btn_left));
        assertNotNull(view.findViewById(R.id.ibtn_close));
        TextView message = view.findViewById(R.id.tv_message);
        assertNotNull(message);
        // The service name string is the format argument, and the formatted result must be "KB:
        // making your OTP".
        assertEquals("KB: making your OTP", context.getString(R.string.image_toast_text, context.getString(R.string.service_name_kb)));
        // Equal ids mean the app and the secure library resolve url to the same merged resource.
        assertEquals(com.veltavio.secure.R.string.url, R.string.url);
        // The revision integer comes from the thpagent library's R class and must read 1.
        assertEquals(1, context.getResources().getInteger(com.talnobex.components.thpagent.R.integer.revision));
        assertNotNull(context.getResources().openRawResource(R.raw.sdta));
        assertNotNull(context.getDrawable(R.drawable.sel_btn_install_mand));
    }
}
