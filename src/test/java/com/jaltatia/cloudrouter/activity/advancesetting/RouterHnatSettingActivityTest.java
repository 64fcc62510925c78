/*
 * Turns hardware NAT off by tapping its switch and waits for the router's hnat/main enable to
 * reach 0. The tap alone saves the change, and the switch then reads off.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertFalse;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.SlipButton;

import org.junit.Test;

/** Hardware NAT on and off from the settings tab. */
public class RouterHnatSettingActivityTest extends SettingsTabTestBase {
    @Test
    public void switchesHardwareNatOff() {
        RouterHnatSettingActivity screen = openFromSettings(R.id.tiv_advanced_settings_hnat_setting, RouterHnatSettingActivity.class);
        SlipButton hnat = screen.findViewById(R.id.slid_btn_hnat);
        waitUntil(hnat::getTurnOn);
        tap(hnat);
        waitUntil(() -> router("hnat", "main").get("enable").getAsInt() == 0);
        assertFalse(hnat.getTurnOn());
    }
}
