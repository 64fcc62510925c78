/*
 * Drives the LAN settings screen for a logged-in router. It waits for the router's LAN address to
 * load, enters a new netmask, and saves with the title bar's right button. It then checks that the
 * screen starts the reconnect activity and that the router's state now holds the netmask.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older LAN screen shows the router's LAN address and saves a new netmask, then reconnects. */
public class CloudLanSettingsTest extends RouterAdminTestBase {
    @Test
    public void editedNetmaskIsApplied() {
        loginRouter();
        CloudLanSettings lan = Robolectric.buildActivity(CloudLanSettings.class).setup().get();
        EditText ip = lan.findViewById(R.id.et_cloud_lan_settings_ip);
        runUntil(() -> "127.0.0.2".equals(ip.getText().toString()));

        ((EditText) lan.findViewById(R.id.et_cloud_lan_settings_netmask)).setText("255.255.0.0");
        lan.getRightButton().performClick();
        runUntil(() -> shadowOf(lan).peekNextStartedActivity() != null);
        Intent reconnect = shadowOf(lan).getNextStartedActivity();
        assertEquals(SettingReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // Router state is read while holding the lock on router.router(), the same monitor these
        // tests hold around every read or change of router state.
        synchronized (router.router()) {
            assertEquals("255.255.0.0", router.state().getAsJsonObject("network").getAsJsonObject("lan").get("netmask").getAsString());
        }
    }
}
