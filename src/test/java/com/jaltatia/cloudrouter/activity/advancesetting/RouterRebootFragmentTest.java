/*
 * Reboots the router from the settings tab while the phone reports being on the router's Wi-Fi.
 * The test checks that the app adds its reconnect fragment and then starts its start activity, and
 * that the router counted one boot.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonNull;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Reboot on a router without extenders, the phone on its Wi-Fi: reboot, wait, rejoin the Wi-Fi. */
public class RouterRebootFragmentTest extends RouterAdminTestBase {
    @Test
    public void rebootThenRejoinTheRoutersWifi() {
        synchronized (router.router()) {
            // Nulling the first connected-extender entry leaves the router with no extenders, and
            // a reboot wait_time of 2 keeps the wait short.
            router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").set(0, JsonNull.INSTANCE);
            router.router().device().getAsJsonObject("wait_time").addProperty("reboot", 2);
        }
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("StandIn-2.4G");
        shadowOf(wifi).setBSSID("02:1a:2b:3c:4d:5e");
        shadowOf(wifi).setFrequency(2437);
        shadowOf(wifi).setNetworkId(1);
        // The Wi-Fi manager now reports this connection, so the app sees the phone on that
        // network.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.tiv_advanced_settings_reboot_router).performClick();
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        // Confirming the warning dialog starts the reboot; the reconnect fragment is added while
        // the app waits for the router.
        runUntil(() -> settings.getFragmentManager().findFragmentByTag(ReconnectFragment.TAG) != null);
        runUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(10, restart.getIntExtra("extra_login_type", -1));
        synchronized (router.router()) {
            // A boot_count of 1 shows the router rebooted exactly once.
            assertEquals(1, router.router().device().get("boot_count").getAsInt());
        }
    }
}
