/*
 * Drives the LAN settings screen, opened from the settings tab, against the router's state. open()
 * waits for the screen to be ready. One test saves a new address and follows the app as it finds
 * the router there and starts its start screen again. The other checks the errors shown under the
 * fields and that none of the refused values reach the router. Both tests read the router back
 * through router(), which copies a section under the router's lock.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.junit.Test;

import java.time.Duration;

/** A manual LAN address, applied; the app finds the router again at its new address. */
public class RouterLanSettingsActivityTest extends SettingsTabTestBase {
    private RouterLanSettingsActivity open() {
        RouterLanSettingsActivity screen = openFromSettings(R.id.tiv_advanced_settings_lan_setting, RouterLanSettingsActivity.class);
        // open() returns only once the title bar's right button is visible, so no field is typed
        // into before that.
        waitUntil(() -> screen.getRightButton().getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void movesTheRouterAndFindsItAtItsNewAddress() {
        RouterLanSettingsActivity screen = open();
        type(screen, R.id.et_cloud_lan_settings_ip, "127.0.5.1");
        screen.getRightButton().performClick();
        // The save counts as done once the router's own LAN section holds the new address.
        waitUntil(() -> router("network", "lan").get("ipaddr").getAsString().equals("127.0.5.1"));
        // without location permission the screen does not know the Wi-Fi it is on, so after the
        // router's wait_time it finds the router again by discovery
        waitUntil(() -> {
            // Each poll advances the main looper's clock by one second, so the screen's delayed
            // search for the router can run. The loop ends once the saved router address is the
            // new one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "127.0.5.1".equals(PreferenceHelper.getRouterIp(null));
        });
        // Two more idle seconds let whatever the screen posted after finding the router run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(10, restart.getIntExtra("extra_login_type", -1));
    }

    @Test
    public void refusesNetworkAndBroadcastAddressesAndBrokenMasks() {
        RouterLanSettingsActivity screen = open();
        String refused = "The LAN IP address cannot be the network or broadcast address of its subnet.";
        type(screen, R.id.et_cloud_lan_settings_ip, "127.0.0.0");
        assertEquals(refused, errorUnder(screen, R.id.et_cloud_lan_settings_ip));
        type(screen, R.id.et_cloud_lan_settings_ip, "127.0.0.255");
        assertEquals(refused, errorUnder(screen, R.id.et_cloud_lan_settings_ip));
        // a mask whose ones are not all in front
        type(screen, R.id.et_cloud_lan_settings_netmask, "255.0.255.0");
        assertEquals("The subnet mask is not valid: it must be a run of ones followed by zeros.",
                errorUnder(screen, R.id.et_cloud_lan_settings_netmask));
        screen.getRightButton().performClick();
        waitForRouterCalls();
        assertEquals("127.0.0.2", router("network", "lan").get("ipaddr").getAsString());
        assertEquals("255.255.255.0", router("network", "lan").get("netmask").getAsString());
    }
}
