/*
 * Switches an operator router's LAN from DHCP to bridge mode and checks that the router's
 * bridge_status enable becomes 1.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.jaltatia.cloudrouter.R;

import org.junit.Test;

/** The router switches from router (DHCP) mode to bridge mode. */
public class RouterBridgeActivityTest extends SettingsTabTestBase {
    @Test
    public void switchesToBridgeMode() {
        operatorRouter();
        RouterBridgeActivity screen = openFromSettings(R.id.tiv_advanced_settings_dhcp_bridge_setting, RouterBridgeActivity.class);
        // The DHCP radio being checked marks that the current mode has loaded from the router.
        waitUntil(() -> ((RadioButton) screen.findViewById(R.id.dhcp_pick_radio_btn)).isChecked());
        screen.findViewById(R.id.bridge_pick_radio_btn).performClick();
        screen.getRightButton().performClick();
        waitUntil(screen::isFinishing);
        assertTrue(router("network", "bridge_status").get("enable").getAsInt() == 1);
    }
}
