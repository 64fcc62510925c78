package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Admin login to the router found on the LAN, from the device list. */
public class LoginAdminActivityTest extends StandInTestBase {

    /** Taps the router listed first and returns the screen the device list starts. */
    public static Intent tapListedRouter(LocalDeviceActivity devices) {
        RecyclerView list = devices.findViewById(R.id.router_select_list);
        waitUntil(() -> list.getChildCount() > 0);
        tapInWindow(list.getChildAt(0));
        waitUntil(() -> shadowOf(devices).peekNextStartedActivity() != null);
        return shadowOf(devices).getNextStartedActivity();
    }

    /** Types the password, taps log in and waits for a toast or a new screen. */
    private static Intent logIn(LoginAdminActivity login, String password) {
        ShadowToast.reset();
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_admin_login_pwd_et)).getClearEditText().setText(password);
        tapInWindow(login.findViewById(R.id.account_admin_login_tv));
        waitUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The restart of type 4 that a login ends in opens the tabs. */
    private static void assertOpensTheTabs(Intent restart) {
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(4, restart.getIntExtra("extra_login_type", -1));
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, restart).setup().get();
        assertEquals(TabActivityGroup.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRouterWithoutPasswordGoesToItsSetup() {
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity devices = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        assertEquals(SettingAdminPasswordActivity.class.getName(), tapListedRouter(devices).getComponent().getClassName());
    }

    @Test
    public void aRouterWithPasswordAsksForItThenLogsInByItself() {
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass-1");
        }
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity devices = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        Intent started = tapListedRouter(devices);
        assertEquals(LoginAdminActivity.class.getName(), started.getComponent().getClassName());

        LoginAdminActivity login = Robolectric.buildActivity(LoginAdminActivity.class, started).setup().get();
        assertNull(logIn(login, "wrong-pass"));
        assertEquals("Wrong password", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString());
        // the user asks to be logged in by itself next time
        tapInWindow(login.findViewById(R.id.auto_login_check_box));
        tapInWindow(((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton());
        assertOpensTheTabs(logIn(login, "admin-pass-1"));

        // the router restarts, which ends its admin session; the next tap on it logs in with the
        // saved password, without the login screen
        synchronized (router.router()) {
            router.router().handle(JsonParser.parseString("{\"method\": \"do\", \"system\": {\"reboot\": null}}").getAsJsonObject(), true);
        }
        assertOpensTheTabs(tapListedRouter(devices));
    }
}
