/*
 * Binds a router to a cloud account through the settings tab. The first test prepares an unbound
 * router with an admin password, connects to it on the LAN and logs in. It taps the account item,
 * opens the bind form from bind-now and signs in, then checks that the router reports itself bound
 * and the cloud lists the account as owner. The second test opens a router through the signed-in
 * cloud device list and checks that the account item shows the bound account.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openSettingsTab;
import static com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivityTest;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Binding the router to the cloud account from the router's settings. */
public class BindManagerActivityTest extends StandInTestBase {

    /** An unbound router with an admin password, logged in on the LAN as the admin. */
    private void unboundRouterOnLan() {
        // Gives the router an admin password, clears its bound user and marks it unbound.
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass");
            JsonObject config = router.state().getAsJsonObject("cloud_config");
            config.getAsJsonObject("bind").addProperty("username", "");
            config.getAsJsonObject("device_status").addProperty("bind_status", 0);
        }
        synchronized (cloud.service()) {
            // Clears the owner of the cloud's first device so the cloud agrees that it is unbound.
            cloud.service().state().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("owner", "");
        }
        DeviceManager devices = MainApplication.deviceManager;
        // Starts from an empty device list so that discovery finds the router afresh.
        devices.clearDevices();
        devices.discoverDevices();
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.setCurrentDevice(device);
        // connectDevice and verifyPassword both return 0 on success.
        assertEquals(0, devices.connectDevice(device.deviceId));
        assertEquals(0, device.verifyPassword("admin", "admin-pass"));
    }

    private JsonObject routerBinding() {
        synchronized (router.router()) {
            // Returns a deep copy so the caller can read it after the lock is released.
            return router.state().getAsJsonObject("cloud_config").deepCopy();
        }
    }

    @Test
    public void bindRouterToAccountFromSettings() {
        unboundRouterOnLan();
        // the settings tab's account item opens this screen for an unbound router without extras
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_account);
        BindManagerActivity manager = SettingsTabTestBase.follow(settings, BindManagerActivity.class);
        // The account item opens this screen with no username extra for an unbound router.
        assertFalse(manager.getIntent().hasExtra("username"));
        // The unbound layout shows once the screen has read the router's bind state.
        waitUntil(() -> manager.findViewById(R.id.layout_unbind).getVisibility() == View.VISIBLE);

        manager.findViewById(R.id.tv_bind_now_btn).performClick();
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        ((TPCommonEditTextCombine) bind.findViewById(R.id.account_login_id_autotv)).getClearEditText().setText("user@example.com");
        ((TPCommonEditTextCombine) bind.findViewById(R.id.account_login_pwd_et)).getClearEditText().setText("cloud-pass-1");
        bind.findViewById(R.id.account_login_login_tv).performClick();
        // Binding goes through the cloud and the router in the background, and the form closes
        // only after that.
        waitUntil(bind::isFinishing);

        // bind_status 1 marks the router bound, the opposite of the 0 set at the start.
        assertEquals(1, routerBinding().getAsJsonObject("device_status").get("bind_status").getAsInt());
        synchronized (cloud.service()) {
            assertEquals("user@example.com", cloud.service().state().getAsJsonArray("devices").get(0)
                    .getAsJsonObject().get("owner").getAsString());
        }
    }

    @Test
    public void boundRouterOpenedThroughTheCloudIsReadThroughTheRelay() {
        // Gets the device list after a cloud sign-in and opens the first router in it.
        LocalDeviceActivity list = AccountLoginActivityTest.signedInDeviceList();
        RecyclerView devices = list.findViewById(R.id.router_select_list);
        devices.getChildAt(0).performClick();
        // The tap starts the next screen in the background, so the test waits for it before taking
        // it.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(InitAppActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The connection type after opening through the cloud list reads 1.
        assertEquals(1, MainApplication.getRouterComm().appCloudGetConnectionTypeNative());

        // the router has no admin password: only the cloud relay reaches its settings
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_account);
        BindManagerActivity manager = SettingsTabTestBase.follow(settings, BindManagerActivity.class);
        TextView account = manager.findViewById(R.id.tv_bind_account);
        // The bound account's name appears once the screen has read it through the relay.
        waitUntil(() -> account.getText().toString().equals("user@example.com"));
    }
}
