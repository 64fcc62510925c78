package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J04: admin login to the router found on the LAN. */
public class LoginAdminActivityTest extends StandInTestBase {

    /** Opens the admin login as a restart of type 6 does. */
    private static LoginAdminActivity openLogin(Activity from) {
        Intent six = new Intent(from, InitAppActivity.class).putExtra("extra_login_type", 6);
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, six).setup().get();
        return Robolectric.buildActivity(LoginAdminActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Types the password, taps log in and waits for a toast or a new screen. */
    private static Intent logIn(LoginAdminActivity login, String password) {
        ShadowToast.reset();
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_admin_login_pwd_et)).getClearEditText().setText(password);
        login.findViewById(R.id.account_admin_login_tv).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheTabs() {
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity devices = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        RecyclerView list = devices.findViewById(R.id.router_select_list);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // a router without an admin password goes to its first-time setup
        waitUntil(() -> shadowOf(devices).peekNextStartedActivity() != null);
        assertEquals(SettingAdminPasswordActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SettingAdminPasswordActivity.class.getName(), logIn(openLogin(devices), "any-pass-1").getComponent().getClassName());

        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass-1");
        }
        LoginAdminActivity login = openLogin(devices);
        assertNull(logIn(login, "wrong-pass"));
        assertEquals("Wrong password", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString());

        Intent restart = logIn(login, "admin-pass-1");
        assertEquals(4, restart.getIntExtra("extra_login_type", -1));
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, restart).setup().get();
        assertEquals(TabActivityGroup.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
