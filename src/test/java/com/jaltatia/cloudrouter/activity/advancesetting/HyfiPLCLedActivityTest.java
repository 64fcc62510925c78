/*
 * Checks that the powerline switch, loaded as on from the router, can be turned off and saved,
 * after which the router's plc_enable is 0.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Powerline on/off, on a router with the hyfi capability. */
public class HyfiPLCLedActivityTest extends SettingsTabTestBase {
    @Test
    public void turnsPlcOff() {
        HyfiPLCLedActivity screen = openFromSettings(R.id.tiv_advanced_settings_plc_setting, HyfiPLCLedActivity.class);
        SlipButton plc = screen.findViewById(R.id.slid_btn_plc);
        // The switch shows the router's value only after the screen's queries finish, so the test
        // waits for them and then for the switch to read on before tapping it.
        waitForRouterCalls();
        waitUntil(plc::getTurnOn);
        tap(plc);
        screen.getRightButton().performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        waitUntil(screen::isFinishing);
        assertEquals(0, router("hyfi", "plc").get("plc_enable").getAsInt());
    }
}
