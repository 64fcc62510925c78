/*
 * Gives the router an admin password and a work mode of 1, then connects to it through the app's
 * DeviceManager directly instead of tapping the device list. Logging in with the right password on
 * LoginAdminActivity must then start the React Native repeater setup, whose root view gets the
 * RepeaterSetup module and entryPage, workMode and extendMode props.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.reactnative.componententry.TPRctRepeaterSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in to a router in repeater work mode opens the RN repeater setup. */
public class LoginAdminRepeaterSetupTest extends StandInTestBase {
    @Test
    public void repeaterLoginOpensRepeaterSetup() {
        // The router's state is changed while holding its monitor, so the edits do not interleave
        // with other code synchronized on it.
        synchronized (router.router()) {
            router.state().getAsJsonObject("_device").addProperty("password", "admin-pass-1");
            router.state().getAsJsonObject("system").getAsJsonObject("work_mode").addProperty("mode", 1);
        }
        DeviceManager devices = MainApplication.deviceManager;
        // Clearing before discovery makes the router found now the first local device, the one
        // get(0) picks; the test requires connectDevice to return 0 before the login screen is
        // built.
        devices.clearDevices();
        devices.discoverDevices();
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.setCurrentDevice(device);
        assertEquals(0, devices.connectDevice(device.deviceId));

        LoginAdminActivity login = Robolectric.buildActivity(LoginAdminActivity.class,
                new Intent().putExtra("extra_login_type", 1)).setup().get();
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_admin_login_pwd_et)).getClearEditText().setText("admin-pass-1");
        login.findViewById(R.id.account_admin_login_tv).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TPRctRepeaterSetupActivity.class.getName(), next[0].getComponent().getClassName());

        TPRctRepeaterSetupActivity setup = Robolectric.buildActivity(TPRctRepeaterSetupActivity.class, next[0]).setup().get();
        assertEquals("RepeaterSetup", setup.getReactRootView().getJSModuleName());
        Bundle props = setup.getReactRootView().getAppProperties();
        assertEquals(1, props.getInt("entryPage"));
        assertEquals(1, props.getInt("workMode"));
        assertEquals(0, props.getInt("extendMode"));
    }
}
