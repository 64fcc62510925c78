/*
 * Checks that the settings list starts each React Native screen with launch options built from
 * what the router reports. routerSupports adds capability flags to the router's module_spec before
 * the app reads them. Sessions picks a LAN or cloud sign-in, and settings builds a fresh settings
 * activity. open taps an item, rebuilds the started screen from its intent and returns the root
 * view's app properties for the assertions. In cloud mode the IPv6 item shows a warning and starts
 * no screen.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.drainPool;
import static com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.reactnative.Sessions;
import com.jaltatia.reactnative.componententry.RouterComponentActivity;
import com.jaltatia.reactnative.componententry.TPRctCustomBandActivity;
import com.jaltatia.reactnative.componententry.TPRctCustomPortActivity;
import com.jaltatia.reactnative.componententry.TPRctIPV6Activity;
import com.jaltatia.reactnative.componententry.TPRctSettingMeshActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings list opens the RN screens with launch options read from the router. */
public class TPRouterSettingsRnScreensTest extends StandInTestBase {

    /** Gives the stand-in router capability flags of another model before the app reads them. */
    private void routerSupports(String... flags) {
        // Capabilities are written under the router's lock, so the app never reads a half-changed
        // spec.
        synchronized (router.router()) {
            JsonObject spec = router.state().getAsJsonObject("function").getAsJsonObject("module_spec");
            for (String flag : flags) {
                // Each flag is set to the number 1, and a flag that is already present is
                // overwritten.
                spec.addProperty(flag, 1);
            }
        }
    }

    /**
     * setup takes the activity through create, start and resume, so its views and its first router
     * requests are in place.
     */
    private static TPRouterSettingsActivity settings() {
        return Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
    }

    /** Taps the item once the router's capabilities show it, then opens the screen it starts. */
    private static Bundle open(TPRouterSettingsActivity settings, int item, Class<? extends RouterComponentActivity> screen,
                               String component) {
        // Runs the pending capability fetch first, because the item only shows once the router's
        // capabilities say so and a tap on a hidden item would start nothing.
        drainPool();
        tapOnScreen(settings, item);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails at once if the tap started a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        RouterComponentActivity rn = Robolectric.buildActivity(screen, intent).setup().get();
        // The JS module name shows which component the screen loads, for example Ipv6Setting for
        // the IPv6 item.
        assertEquals(component, rn.getReactRootView().getJSModuleName());
        // These properties are the launch options the JS side receives.
        return rn.getReactRootView().getAppProperties();
    }

    @Test
    public void ipv6OpensWithTheRoutersAddressAndSession() {
        // A LAN session, so the options carry the router's own address and isCloudLogin is false.
        Sessions.lan();
        Bundle props = open(settings(), R.id.dtiv_advanced_settings_ipv6_setting, TPRctIPV6Activity.class, "Ipv6Setting");
        assertEquals("127.0.0.2", props.getString("routerIP"));
        assertFalse(props.getBoolean("isCloudLogin"));
        assertEquals("Stand-in Router", props.getString("routerName"));
        // Capabilities come as a nested bundle built from the router's reported features.
        assertTrue(props.getBundle("capabilities").getBoolean("ifSupportIPV6"));
        // The router reports 4 switch ports, and that count is passed through unchanged.
        assertEquals(4, props.getBundle("capabilities").getInt("switchPortNum"));
        // the JS side reaches the router with these options
        JsonObject request = new JsonObject();
        request.addProperty("method", "get");
        JsonObject lan = new JsonObject();
        lan.addProperty("name", "lan");
        request.add("network", lan);
        assertEquals(0, post("http://" + props.getString("routerIP") + "/stok=" + props.getString("token") + "/ds", request)
                .get("error_code").getAsInt());
    }

    @Test
    public void ipv6IsRefusedInCloudMode() {
        // A cloud session, in which the IPv6 item must not open its screen.
        Sessions.cloud();
        TPRouterSettingsActivity settings = settings();
        // Lets the capability fetch finish, so the item is on screen before the tap.
        drainPool();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_ipv6_setting);
        // No activity started: the tab refuses the item instead of opening the screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The refusal is shown as a warning dialog, and its title carries the message.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_title);
        assertEquals(settings.getString(R.string.advanced_settings_ipv6_no_allow), title.getText().toString());
    }

    @Test
    public void meshOpensForAMeshRouter() {
        // Both mesh flags are given, and the expectations below hold for this pair.
        routerSupports("wifison_mesh", "easymesh_button");
        Sessions.lan();
        Bundle props = open(settings(), R.id.tiv_advanced_settings_mesh_setting, TPRctSettingMeshActivity.class, "SettingMeshVC");
        assertTrue(props.getBundle("capabilities").getBoolean("isMesh"));
        // With easymesh_button among the flags, the screen is not told that the mesh has no
        // button.
        assertFalse(props.getBundle("capabilities").getBoolean("isMeshWithoutButton"));
    }

    @Test
    public void bandAndPortCustomisationOpen() {
        routerSupports("support_band_config", "sfp");
        Sessions.lan();
        // One activity serves both taps, because open takes the next started intent off the queue
        // each time, so the second call sees only the port screen.
        TPRouterSettingsActivity settings = settings();
        Bundle band = open(settings, R.id.tiv_advanced_settings_custom_band_setting, TPRctCustomBandActivity.class, "CustomBand");
        assertTrue(band.getBundle("capabilities").getBoolean("ifSupportBandCustom"));
        Bundle port = open(settings, R.id.tiv_advanced_settings_custom_port_setting, TPRctCustomPortActivity.class, "CustomPort");
        assertTrue(port.getBundle("capabilities").getBoolean("ifSupportSFP"));
    }

    private static JsonObject post(String url, JsonObject body) {
        try {
            return standin.StandIns.postJson(url, body, 5000);
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so a network failure fails the test without every caller
            // declaring IOException.
            throw new AssertionError(e);
        }
    }
}
