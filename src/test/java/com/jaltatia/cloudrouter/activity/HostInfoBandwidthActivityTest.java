/*
 * Sets up a LAN session and opens the laptop's bandwidth screen, then checks how limits are shown.
 * A download limit of 0 reads as "No limit", and a focused field is empty. A typed value gets a
 * KB/s unit drawable. Saving 512 for upload stores up_limit 512 and keeps down_limit 0 on the
 * router.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.widget.TextEditWidget;
import com.jaltatia.cloudrouter.widget.UnitDrawable;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older client bandwidth screen: limits in KB/s with a unit, "no limit" for 0, saved on the router. */
public class HostInfoBandwidthActivityTest extends StandInTestBase {

    @Test
    public void savesTheUploadLimitAndKeepsNoLimitForDownload() {
        Sessions.lan();
        RouterHostInfoEntity host = new RouterHostInfoEntity();
        host.mac = "02-66-77-88-99-AA";
        host.hostname = "Laptop";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostInfoBandwidthActivity.class).putExtra("host", host);
        HostInfoBandwidthActivity screen = Robolectric.buildActivity(HostInfoBandwidthActivity.class, intent).setup().get();
        EditText up = ((TextEditWidget) screen.findViewById(R.id.tew_host_bandwidth_up_limit)).getEditTextWidget();
        EditText down = ((TextEditWidget) screen.findViewById(R.id.tew_host_bandwidth_down_limit)).getEditTextWidget();
        assertEquals("No limit", down.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the unit is drawn. It
        // is absent before a number is entered.
        assertNull(up.getCompoundDrawables()[2]);

        up.requestFocus();
        // On focus the upload field is empty, ready for a number.
        assertEquals("", up.getText().toString());
        up.setText("512");
        assertEquals("KB/s", ((UnitDrawable) up.getCompoundDrawables()[2]).getText());
        screen.getRightButton().performClick();
        // Saving goes to the router, so the test waits for the screen to finish before it reads
        // the stored limits.
        waitUntil(screen::isFinishing);
        synchronized (router.router()) {
            JsonObject laptop = router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1).getAsJsonObject();
            assertEquals(512, laptop.get("up_limit").getAsInt());
            // The download limit was left untouched, so it stays 0, the value shown as "No limit".
            assertEquals(0, laptop.get("down_limit").getAsInt());
        }
    }
}
