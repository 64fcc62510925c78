/*
 * Exercises the wireless settings screen reached from the settings tab, with static helpers that
 * the region test reuses. logIn sets the router password, allows location, discovers the router
 * and connects. openWirelessSettings then opens the settings tab, follows its wireless item and
 * waits until the 2.4 GHz name has loaded. Saves run on SingleThreadPool, so each test calls
 * drainPool before reading the router's wireless section through wireless(). savedProfile checks
 * that the phone's Wi-Fi profile follows a changed name and key. The tests cover renaming, a
 * channel picked two screens deep, refused names and passwords, and band steering.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Future;

import standin.router.RouterStandIn;

/** Wireless settings, opened from the settings tab's wireless item. */
public class RouterHostSettingsActivityTest extends StandInTestBase {

    /** The phone, with location allowed, logs in to the stand-in router on the LAN. */
    static void logIn(RouterStandIn router) {
        synchronized (router.router()) {
            // Gives the router the admin password that the verifyPassword check below uses.
            router.router().device().addProperty("password", "admin-pass");
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Discovery runs after location is both granted and enabled; the first local device found
        // is the one checked and connected.
        MainApplication.deviceManager.discoverDevices();
        RouterDevice device = MainApplication.deviceManager.getLocalDevices().get(0);
        MainApplication.deviceManager.checkAuth(device);
        // The password check and the connection must both return 0 before any screen is opened.
        assertEquals(0, device.verifyPassword("admin", "admin-pass"));
        assertEquals(0, MainApplication.deviceManager.connectDevice(device.deviceId));
    }

    /** Waits until the screens' single-thread pool has run what was queued, then runs the UI posts. */
    static void drainPool() {
        // The pool has one thread and runs tasks in order, so once the empty marker is done, every
        // task queued before it has finished.
        Future<?> marker = SingleThreadPool.getExecutor().submit(() -> { });
        waitUntil(marker::isDone);
        // The background work hands its results to the main thread, so the looper is idled
        // afterward to apply them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TPRouterSettingsActivity openSettingsTab() {
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        drainPool();
        return settings;
    }

    /** Taps the wireless item of the settings tab and opens the wireless screen, loaded. */
    static RouterHostSettingsActivity openWirelessSettings(RouterStandIn router) {
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        SettingsTabTestBase.tapOnScreen(settings, R.id.tiv_advanced_settings_wireless_setting);
        RouterHostSettingsActivity host = SettingsTabTestBase.follow(settings, RouterHostSettingsActivity.class);
        // An empty 2.4 GHz name field means the screen's load has not yet reached the UI.
        waitUntil(() -> !field(host, R.id.layout_cloud_wlan_settings_2g4, R.id.et_cloud_wlan_settings_ssid).getText().isEmpty());
        return host;
    }

    static TPCommonEditTextCombine field(RouterHostSettingsActivity host, int band, int id) {
        // Each band has its own layout containing the same field ids, so the band layout is looked
        // up first.
        return host.findViewById(band).findViewById(id);
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and point form a tap for views that handle touch
        // events themselves rather than through performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private JsonObject wireless(String section) {
        synchronized (router.router()) {
            // The copy is taken under the lock, so the caller can read it after the lock is
            // released without seeing later changes.
            return router.state().getAsJsonObject("wireless").getAsJsonObject(section).deepCopy();
        }
    }

    /** The phone's saved Wi-Fi profile for ssid, or null. */
    private static WifiConfiguration savedProfile(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Saved profiles store the SSID wrapped in double quotes, so the name is quoted before
            // comparing.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void renames24GhzNetworkAndChangesItsPassword() {
        RouterHostSettingsActivity host = openWirelessSettings(router);
        field(host, R.id.layout_cloud_wlan_settings_2g4, R.id.et_cloud_wlan_settings_ssid).setText("Home-2.4G");
        field(host, R.id.layout_cloud_wlan_settings_2g4, R.id.et_cloud_wlan_settings_ssid_pwd).setText("new-secret-1");
        host.getRightButton().performClick();
        drainPool();

        assertEquals("Home-2.4G", wireless("wlan_host_2g").get("ssid").getAsString());
        assertEquals("new-secret-1", wireless("wlan_host_2g").get("key").getAsString());
        // the phone rejoins the renamed network with its new password
        assertEquals("\"new-secret-1\"", savedProfile("Home-2.4G").preSharedKey);
        // The screen also adds its ReconnectFragment after the save.
        assertNotNull(host.getFragmentManager().findFragmentByTag(ReconnectFragment.TAG));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity parent, Intent started, Activity child) {
        // Passes the child's result code and intent to the parent as if the child had finished,
        // since the tests build each screen on its own.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void changes24GhzChannelInItsOptions() {
        RouterHostSettingsActivity host = openWirelessSettings(router);
        host.findViewById(R.id.layout_cloud_wlan_settings_2g4).findViewById(R.id.tiv_wlan_host_info_options).performClick();
        // Each nested screen is built from the intent its parent started. returnResult hands each
        // result back, first from the channel list to the options screen and then from options to
        // the wireless screen.
        Intent toOptions = shadowOf(host).getNextStartedActivity();
        RouterHostSettingsOptionsActivity options = Robolectric.buildActivity(RouterHostSettingsOptionsActivity.class, toOptions).setup().get();
        options.findViewById(R.id.dtiv_wlan_settings_options_channel).performClick();
        Intent toChannels = shadowOf(options).getNextStartedActivity();
        RouterHostSettingsOptionsItemActivity channels = Robolectric.buildActivity(RouterHostSettingsOptionsItemActivity.class, toChannels).setup().get();
        RadioGroup group = channels.findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
        // Channel rows are found by a tag holding the channel number.
        group.findViewWithTag("6").performClick();
        returnResult(options, toChannels, channels);
        assertEquals("6", ((DoubleTextImageViewItem) options.findViewById(R.id.dtiv_wlan_settings_options_channel)).getRightTextView().getText().toString());
        options.getRightButton().performClick();
        returnResult(host, toOptions, options);
        host.getRightButton().performClick();
        drainPool();

        assertEquals(6, wireless("wlan_host_2g").get("channel").getAsInt());
    }

    @Test
    public void refusesEmptyOrLongSsidAndShortPassword() {
        RouterHostSettingsActivity host = openWirelessSettings(router);
        TPCommonEditTextCombine ssid = field(host, R.id.layout_cloud_wlan_settings_2g4, R.id.et_cloud_wlan_settings_ssid);
        TPCommonEditTextCombine key = field(host, R.id.layout_cloud_wlan_settings_2g4, R.id.et_cloud_wlan_settings_ssid_pwd);
        // Each row holds a name, a password and the expected hint: an empty name, a 33-character
        // name, and a 7-character password.
        String[][] refused = {
                {"", "good-secret", "The network name must be 1 to 32 characters."},
                {"a-name-of-thirty-three-characters", "good-secret", "The network name must be 1 to 32 characters."},
                {"Home", "short12", "The password must be 8 to 63 printable characters."}};
        for (String[] input : refused) {
            ssid.setText(input[0]);
            key.setText(input[1]);
            // The faulty field is the password when it is shorter than 8 characters, otherwise the
            // name.
            TPCommonEditTextCombine wrong = input[1].length() < 8 ? key : ssid;
            // Focusing the faulty field and then the other one moves focus out of it before its
            // under-hint is read.
            wrong.getClearEditText().requestFocus();
            (wrong == key ? ssid : key).getClearEditText().requestFocus();
            assertEquals(input[2], wrong.getUnderHintTv().getText().toString());

            // Pressing save with bad input must leave the router's original 2.4 GHz name and key
            // untouched.
            host.getRightButton().performClick();
            drainPool();
            assertEquals("StandIn-2.4G", wireless("wlan_host_2g").get("ssid").getAsString());
            assertEquals("standin-2g-key", wireless("wlan_host_2g").get("key").getAsString());
        }
    }

    @Test
    public void bandSteeringGivesBothBandsOneName() {
        RouterHostSettingsActivity host = openWirelessSettings(router);
        // Turning band steering on hides the 2.4 GHz layout, so the shared name and key are typed
        // into the band steering layout instead.
        tap(host.findViewById(R.id.slid_btn_wlan_bs));
        assertEquals(View.GONE, host.findViewById(R.id.layout_cloud_wlan_settings_2g4).getVisibility());
        field(host, R.id.layout_cloud_wlan_settings_bs, R.id.et_cloud_wlan_settings_ssid).setText("Home");
        field(host, R.id.layout_cloud_wlan_settings_bs, R.id.et_cloud_wlan_settings_ssid_pwd).setText("home-secret-1");
        host.getRightButton().performClick();
        drainPool();

        // The router's wlan_bs section holds bs_enable 1 with the shared name and key, and the
        // phone's saved profile for that name uses the new key.
        JsonObject bs = wireless("wlan_bs");
        assertEquals(1, bs.get("bs_enable").getAsInt());
        assertEquals("Home", bs.get("ssid").getAsString());
        assertEquals("home-secret-1", bs.get("key").getAsString());
        assertEquals("\"home-secret-1\"", savedProfile("Home").preSharedKey);
    }
}
