/*
 * Drives the main tab group after the same sequence of calls a login makes: discovery, connect,
 * password check, token save, spec load, then the splash screen. The intent the splash starts is
 * what opens the tabs. openTabs and openSettings are shared with other tests. open clicks a tab
 * view and returns whatever activity the local activity manager holds right after. The tests check
 * which screens the tabs host, which settings rows the router's function tree leaves visible, and
 * the settings tab's drawable after an update push.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.ReactActivity;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.TPRouterSettingsActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import core.config.cloud.router.ConfigKeys;

import standin.router.RouterStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main tabs after an admin login, the settings list the router's capabilities allow, the badges. */
public class TabActivityGroupTest extends StandInTestBase {

    /** Logs in to the router found on the LAN as the device list and the admin login do, then opens the tabs (restart type 4). */
    static TabActivityGroup openTabs(RouterStandIn router) {
        // The router's JSON state is edited only while holding router.router()'s monitor, the same
        // lock these tests take around every read or write of it.
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass-1");
        }
        DeviceManager devices = MainApplication.deviceManager;
        devices.discoverDevices();
        // Takes the first discovered device, so discovery must find at least one, or get(0) throws
        // IndexOutOfBoundsException.
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.setCurrentDevice(device);
        // Each login step returns 0 on success; asserting each one makes a broken login fail at
        // the step that broke rather than later inside the tabs.
        assertEquals(0, devices.connectDevice(device.deviceId));
        assertEquals(0, device.verifyPassword("", "admin-pass-1"));
        // The token this login produced is saved under the router preference key before any tab
        // screen reads it.
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        assertEquals(0, device.loadSpecExt());
        // the login hands the router's module spec on, which the applications tab's plugin sync reads
        ModuleSpecEntity spec = new ModuleSpecEntity();
        // Reads app_version from the function section's entry named by ConfigKeys.moduleSpecName;
        // only that field is copied into the new ModuleSpecEntity.
        spec.app_version = MainApplication.getRouterComm().getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
        MainApplication.setModuleSpec(spec);
        Intent four = new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class).putExtra("extra_login_type", 4);
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, four).setup().get();
        // The tabs are built from the intent the splash started, not a fresh one, so whatever the
        // splash put in it reaches TabActivityGroup.
        return Robolectric.buildActivity(TabActivityGroup.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the current activity right after the click with no waiting; callers that need loaded
     * content must poll, as openSettings does.
     */
    private static Activity open(TabActivityGroup tabs, int tab) {
        tabs.findViewById(tab).performClick();
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The settings tab once its list is shown. */
    static TPRouterSettingsActivity openSettings(TabActivityGroup tabs) {
        TPRouterSettingsActivity settings = (TPRouterSettingsActivity) open(tabs, R.id.settings_layout);
        // The advanced settings container turning visible marks that the list has been laid out,
        // so row visibility checked after this reflects the router's capabilities.
        waitUntil(() -> settings.findViewById(R.id.layout_advanced_settings_all).getVisibility() == View.VISIBLE);
        return settings;
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fourTabsOpenAndTheSettingsBadgeLights() {
        TabActivityGroup tabs = openTabs(router);
        // No click is needed here: the status tab is already current when openTabs returns.
        ReactActivity status = (ReactActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertEquals("RouterNetworkStatusEntry", status.getReactRootView().getJSModuleName());
        assertEquals("127.0.0.2", status.getReactRootView().getAppProperties().getString("routerIP"));
        ReactActivity topo = (ReactActivity) open(tabs, R.id.topo_layout);
        assertEquals("RouterNetworkTopoEntry", topo.getReactRootView().getJSModuleName());
        assertEquals(RouterApplicationActivity.class, open(tabs, R.id.application_layout).getClass());

        // the stand-in router's function tree: wlan, nas, hyfi modules; hnat, ipv6, sys_work_mode flags
        TPRouterSettingsActivity settings = openSettings(tabs);
        // Rows that must be visible with the default function tree.
        for (int id : new int[]{R.id.tiv_advanced_settings_wireless_setting, R.id.dtiv_advanced_settings_ipv6_setting,
                R.id.tiv_advanced_settings_hnat_setting, R.id.tiv_advanced_settings_plc_setting,
                R.id.tiv_advanced_settings_file_share_setting, R.id.tiv_advanced_settings_mode_change}) {
            assertEquals(true, shown(settings, id));
        }
        // Rows that must stay hidden with the default function tree.
        for (int id : new int[]{R.id.tiv_advanced_settings_mesh_setting, R.id.tiv_advanced_settings_light_setting,
                R.id.layout_telecom_custom, R.id.tiv_advanced_settings_custom_port_setting,
                R.id.tiv_advanced_settings_custom_band_setting, R.id.tiv_advanced_settings_config_manage}) {
            assertEquals(false, shown(settings, id));
        }

        // a pushed app update lights the settings tab's badge
        MainApplication.updateIndicator(true, "newApp");
        // Compares the resource id the tab image's drawable was created from, since the badge is
        // shown only by swapping that drawable.
        waitUntil(() -> shadowOf(((ImageView) tabs.findViewById(R.id.settings_tab)).getDrawable()).getCreatedFromResId()
                == R.drawable.tabhost_settings_highlight_indicator);

        // the third tab, as the React Native screens select it, is the applications
        tabs.clickTab(2);
        assertEquals(RouterApplicationActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void settingsListFollowsTheRouterFunctionTree() {
        // Edits the module spec before openTabs so the login loads the changed tree. It turns ipv6
        // off, turns both mesh flags on, and removes the nas module.
        synchronized (router.router()) {
            JsonObject spec = router.state().getAsJsonObject("function").getAsJsonObject("module_spec");
            spec.addProperty("ipv6", 0);
            spec.addProperty("wifison_mesh", 1);
            spec.addProperty("easymesh_button", 1);
            router.state().getAsJsonObject("function").remove("nas");
        }
        TPRouterSettingsActivity settings = openSettings(openTabs(router));
        // Each assertion follows one edit. ipv6 set to 0 hides the IPv6 row, and removing nas
        // hides file sharing. The mesh flags show the mesh and light rows.
        assertEquals(false, shown(settings, R.id.dtiv_advanced_settings_ipv6_setting));
        assertEquals(false, shown(settings, R.id.tiv_advanced_settings_file_share_setting));
        assertEquals(true, shown(settings, R.id.tiv_advanced_settings_mesh_setting));
        assertEquals(true, shown(settings, R.id.tiv_advanced_settings_light_setting));
    }
}
