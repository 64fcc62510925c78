/*
 * Turns the operator sync switch off and checks that the router's elink status reaches 0 after the
 * tap alone, with no save button pressed.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertFalse;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.SlipButton;

import org.junit.Test;

/** Operator (elink) sync on and off from the settings tab. */
public class RouterElinkActivityTest extends SettingsTabTestBase {
    @Test
    public void switchesOperatorSyncOff() {
        operatorRouter();
        synchronized (router.router()) {
            // Sync starts enabled, so the switch loads as on and the tap turns it off.
            router.state().getAsJsonObject("elink").getAsJsonObject("status").addProperty("elink_syn_enable", 1);
        }
        RouterElinkActivity screen = openFromSettings(R.id.tiv_advanced_settings_elink_setting, RouterElinkActivity.class);
        SlipButton elink = screen.findViewById(R.id.slid_btn_elink);
        waitUntil(elink::getTurnOn);
        tap(elink);
        waitUntil(() -> router("elink", "status").get("elink_syn_enable").getAsInt() == 0);
        assertFalse(elink.getTurnOn());
    }
}
