package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.widget.ClearEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The flat bind screen signs in to the cloud, then has the router bind itself to that account. */
public class BindCloudAccountActivityTest extends StandInTestBase {

    @Test
    public void signInThenBindTheRouterToTheAccount() {
        // Gives the router an admin password and clears its bound username and bind status, so it
        // starts unbound.
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass");
            JsonObject config = router.state().getAsJsonObject("cloud_config");
            config.getAsJsonObject("bind").addProperty("username", "");
            config.getAsJsonObject("device_status").addProperty("bind_status", 0);
        }
        synchronized (cloud.service()) {
            // Clearing the owner of the cloud's first device leaves it unowned, matching the
            // router.
            cloud.service().state().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("owner", "");
        }
        DeviceManager devices = MainApplication.deviceManager;
        // Cleared again before discovery so that get(0) below is the router just found.
        devices.clearDevices();
        devices.discoverDevices();
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.setCurrentDevice(device);
        // Both calls are expected to return 0; the test stops here if connecting or the password
        // check fails.
        assertEquals(0, devices.connectDevice(device.deviceId));
        assertEquals(0, device.verifyPassword("admin", "admin-pass"));

        BindCloudAccountActivity bind = Robolectric.buildActivity(BindCloudAccountActivity.class).setup().get();
        ((ClearEditText) bind.findViewById(R.id.et_bind_cloud_account)).setText("user@example.com");
        ((ClearEditText) bind.findViewById(R.id.et_bind_cloud_account_password)).setText("cloud-pass-1");
        bind.findViewById(R.id.btn_bind_cloud_next_step).performClick();
        // The result of the bind arrives asynchronously, so the test drives the looper until the
        // screen has started its next activity.
        waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);

        assertEquals(InitAppActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        synchronized (router.router()) {
            // bind_status 1 on the router and the new owner on the cloud show that each side
            // recorded the binding.
            assertEquals(1, router.state().getAsJsonObject("cloud_config").getAsJsonObject("device_status")
                    .get("bind_status").getAsInt());
        }
        synchronized (cloud.service()) {
            assertEquals("user@example.com", cloud.service().state().getAsJsonArray("devices").get(0)
                    .getAsJsonObject().get("owner").getAsString());
        }
    }
}
