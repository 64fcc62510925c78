package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.logIn;
import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openSettingsTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J19: the settings tab's wireless item offers to switch the router's Wi-Fi back on. */
public class TPRouterSettingsActivityTest extends StandInTestBase {
    @Test
    public void turnsWifiBackOnWhenRouterHasItOff() {
        JsonObject wifiSwitch;
        synchronized (router.router()) {
            wifiSwitch = router.state().getAsJsonObject("wireless").getAsJsonObject("wifi_switch");
            // switched off at the router
            wifiSwitch.addProperty("enable", "off");
        }
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        settings.findViewById(R.id.tiv_advanced_settings_wireless_setting).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();

        synchronized (router.router()) {
            assertEquals("on", wifiSwitch.get("enable").getAsString());
        }
        assertEquals(RouterHostSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
