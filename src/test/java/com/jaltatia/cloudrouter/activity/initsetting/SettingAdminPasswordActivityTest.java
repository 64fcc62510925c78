/*
 * Opens the setup guide from the device list for a router without an admin password and checks its
 * first screen. The @Before step sets the router's username_changeable value to 10, after which
 * the screen shows the user name field. The tests check that the chosen name and password reach
 * the router's admin record, and that a name with a space and a five-character password each show
 * their message and keep confirm disabled.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;

import org.junit.Before;
import org.junit.Test;

/** A router without an admin password gets one (and its own user name) at the start of the guide. */
public class SettingAdminPasswordActivityTest extends SetupGuideTestBase {
    @Before
    public void routerWithOwnUserName() {
        synchronized (router.router()) {
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").addProperty("username_changeable", 10);
        }
    }

    @Test
    public void setsUserNameAndPasswordThenLogsIn() {
        SettingAdminPasswordActivity screen = openGuideFromDeviceList();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_admin_set_pwd_user_name_et).getVisibility());
        type(screen, R.id.account_admin_set_pwd_user_name_et, "owner");
        setAdminPassword(screen, "Admin-pass1");

        JsonObject admin = routerState("_device");
        assertEquals("owner", admin.get("username").getAsString());
        assertEquals("Admin-pass1", admin.get("password").getAsString());
        assertEquals(2, admin.get("level").getAsInt());
    }

    @Test
    public void refusesBadUserNameAndShortPassword() {
        SettingAdminPasswordActivity screen = openGuideFromDeviceList();
        type(screen, R.id.account_admin_set_pwd_user_name_et, "my admin");
        // leave simulates the field losing focus, which runs its rule; the space in the name is
        // what breaks the rule here.
        assertEquals("The user name must be 1 to 32 printable characters without spaces.",
                leave(screen, R.id.account_admin_set_pwd_user_name_et));
        type(screen, R.id.account_admin_set_pwd_user_name_et, "owner");
        type(screen, R.id.account_admin_set_pwd_et, "abc12");
        assertEquals(screen.getString(R.string.setting_admin_elink_password_err_lenth),
                leave(screen, R.id.account_admin_set_pwd_et));
        assertFalse(screen.findViewById(R.id.account_admin_confirm_tv).isEnabled());
    }
}
