/*
 * Runs the whole setup guide through the wireless screen and checks what the router and the phone
 * end up with. A @Before step removes the router's hyfi function and takes the WifiManager that
 * phoneJoins and savedNetworks work on. The main test sets PPPoE and both bands, checks the
 * router's state and the phone's saved networks, then lets the reconnect screen see the phone on
 * the new 5 GHz network before the app goes on to the tabs.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The whole guide: Wi-Fi names and passwords are saved, the phone rejoins the new Wi-Fi, the app goes on to the tabs. */
public class SettingWirelessActivityTest extends SetupGuideTestBase {
    private WifiManager wifi;

    @Before
    public void routerWithoutPowerline() {
        // a powerline (HyFi) router would go on to its own extender setup instead
        synchronized (router.router()) {
            router.state().getAsJsonObject("function").remove("hyfi");
        }
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void wholeGuideThenRejoinsNewWifiAndOpensTabs() {
        // The phone starts on the network named here; after saving, that name must be gone from
        // the saved networks while both new names are present.
        phoneJoins("StandIn-5G");
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        chooseMode(wan, R.id.select_mode_pppoe_tv);
        type(wan, R.id.setting_wan_pppoe_account_text, "isp-user");
        type(wan, R.id.setting_wan_pppoe_password_text, "isp-pass");
        wan.getRightButton().performClick();

        SettingWirelessActivity wireless = wirelessScreen(wan);
        type(wireless, R.id.setting_wireless_24g_ssid, "Home-2G");
        type(wireless, R.id.setting_wireless_24g_passwd, "wifi-pass-2g");
        type(wireless, R.id.setting_wireless_5g_ssid, "Home-5G");
        type(wireless, R.id.setting_wireless_5g_passwd, "wifi-pass-5g!");
        wireless.getRightButton().performClick();
        Intent reconnect = next(wireless, SettingReconnectActivity.class);

        assertEquals("Admin-pass1", routerState("_device").get("password").getAsString());
        // PPPoE is stored as wan_type 0; each value is read from a copy taken under the router's
        // lock.
        assertEquals(0, routerState("protocol", "wan").get("wan_type").getAsInt());
        assertEquals("isp-user", routerState("protocol", "pppoe").get("username").getAsString());
        assertEquals("isp-pass", routerState("protocol", "pppoe").get("password").getAsString());
        JsonObject band24 = routerState("wireless", "wlan_host_2g");
        JsonObject band5 = routerState("wireless", "wlan_host_5g");
        assertEquals("Home-2G", band24.get("ssid").getAsString());
        assertEquals("wifi-pass-2g", band24.get("key").getAsString());
        assertEquals("Home-5G", band5.get("ssid").getAsString());
        assertEquals("wifi-pass-5g!", band5.get("key").getAsString());
        // is_factory drops to 0 once the guide's settings are saved.
        assertEquals(0, routerState("system", "sys").get("is_factory").getAsInt());
        assertTrue(savedNetworks().contains("\"Home-2G\""));
        assertTrue(savedNetworks().contains("\"Home-5G\""));
        assertFalse(savedNetworks().contains("\"StandIn-5G\""));

        SettingReconnectActivity rejoin = Robolectric.buildActivity(SettingReconnectActivity.class, reconnect).setup().get();
        // The reconnect screen is built first and the phone's network changed afterwards, so the
        // screen has to notice the change itself; waitLong lets its delayed checks run for up to
        // 60 seconds.
        phoneJoins("Home-5G");
        View done = rejoin.findViewById(R.id.setting_success_complete_button);
        waitLong(60, () -> done.getVisibility() == View.VISIBLE);
        assertEquals("Home-5G", text(rejoin, R.id.setting_success_mid_ssid_value));
        done.performClick();
        InitAppActivity start = Robolectric.buildActivity(InitAppActivity.class, next(rejoin, InitAppActivity.class)).setup().get();
        next(start, TabActivityGroup.class);
    }

    @Test
    public void refusesLongNameAndShortPassword() {
        // The detected connection type is accepted unchanged, only to reach the wireless screen.
        SettingWirelessActivity wireless = wirelessScreen(nextFromDetected());
        type(wireless, R.id.setting_wireless_24g_ssid, "A-name-longer-than-thirty-two-chars");
        assertEquals("The network name must be 1 to 32 characters.", leave(wireless, R.id.setting_wireless_24g_ssid));
        assertFalse(wireless.getRightButton().isEnabled());
        type(wireless, R.id.setting_wireless_24g_ssid, "Home-2G");
        type(wireless, R.id.setting_wireless_24g_passwd, "short");
        assertEquals(wireless.getString(R.string.setting_wireless_password_err_lenth), leave(wireless, R.id.setting_wireless_24g_passwd));
        assertFalse(wireless.getRightButton().isEnabled());
    }

    /** Takes the detected connection type and goes on. */
    private SettingWanModeActivity nextFromDetected() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        wan.getRightButton().performClick();
        return wan;
    }

    private SettingWirelessActivity wirelessScreen(SettingWanModeActivity wan) {
        SettingWirelessActivity wireless = Robolectric.buildActivity(SettingWirelessActivity.class, next(wan, SettingWirelessActivity.class)).setup().get();
        TPCommonEditTextCombine name = wireless.findViewById(R.id.setting_wireless_24g_ssid);
        // The screen counts as ready once the router's 2.4 GHz name has been loaded into the
        // field; typing happens only after that.
        waitUntil(() -> name.getText().equals("StandIn-2.4G"));
        return wireless;
    }

    /** The phone's Wi-Fi is connected to the network of that name. */
    private void phoneJoins(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A fixed BSSID is set together with the name, and the new connection info replaces
        // whatever the WifiManager reported before.
        shadowOf(info).setBSSID("02:1a:2b:3c:4d:5f");
        shadowOf(wifi).setConnectionInfo(info);
    }

    private List<String> savedNetworks() {
        List<String> names = new ArrayList<>();
        // WifiConfiguration keeps SSIDs in quotes, which is why the assertions look for quoted
        // names.
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            names.add(network.SSID);
        }
        return names;
    }
}
