/*
 * Turns on mesh extender support in the router's module spec and opens the light screen from the
 * settings tab. It waits for the light settings to show as on, then turns the light off and checks
 * the router's hyfi led status.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

import org.junit.Test;

/** The extenders' LED, on a router with mesh extenders. */
public class HyfiLightActivityTest extends SettingsTabTestBase {
    @Test
    public void turnsLightOff() {
        synchronized (router.router()) {
            // Sets wifison_mesh so the router reports mesh extenders.
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").addProperty("wifison_mesh", 1);
        }
        HyfiLightActivity screen = openFromSettings(R.id.tiv_advanced_settings_light_setting, HyfiLightActivity.class);
        TextView button = screen.findViewById(R.id.btn_hyfi_light_operate);
        waitUntil(() -> screen.findViewById(R.id.layout_cloud_plc_setting).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.opened), ((TextView) screen.findViewById(R.id.tv_hyfi_light_status)).getText().toString());
        button.performClick();
        // The button reads "open" once the router has switched the light off.
        waitUntil(() -> button.getText().toString().equals(screen.getString(R.string.hyfi_light_open)));
        // The router stores the status as the string "0".
        assertEquals("0", router("hyfi", "led").get("status").getAsString());
    }
}
