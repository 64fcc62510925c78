/*
 * Exercises the two-step admin password form: the same field and confirm button first take the
 * current password and then, once the button reads OK, the new one. The first test reaches the
 * form through the settings tab and the login management screen with auto-login on, then checks
 * the saved preference and the router's password check. The other two build the form directly, to
 * check a wrong old password and a username change on a router that allows it. Waits use runUntil,
 * so posts delayed on the main looper also run.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change the router admin password from the settings tab; the auto-login switch keeps it. */
public class ModifyAdminPwdActivityTest extends RouterAdminTestBase {
    private static final String NEW_PASSWORD = "admin-pass-2";

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        RouterDevice device = loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.tiv_advanced_settings_modify_router_admin_password).performClick();
        LoginManageActivity manage = follow(settings, LoginManageActivity.class);
        // Turning auto-login on raises a confirmation dialog; once it is accepted, the preference
        // keyed by the device MAC plus autoLogin turns true.
        tap(manage.findViewById(R.id.slid_btn_auto_login));
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> PreferenceHelper.getRouterBoolean(device.mac + "autoLogin"));

        manage.findViewById(R.id.dtiv_modify_admin_pwd).performClick();
        ModifyAdminPwdActivity modify = follow(manage, ModifyAdminPwdActivity.class);
        TextView confirm = modify.findViewById(R.id.tv_pwd_confirm);
        type(modify, R.id.et_admin_modify_pwd, ADMIN_PASSWORD);
        confirm.performClick();
        // The confirm button's text switching to OK marks that the old password was accepted and
        // that the field now expects the new one.
        runUntil(() -> confirm.getText().toString().equals(modify.getString(R.string.common_ok)));
        type(modify, R.id.et_admin_modify_pwd, NEW_PASSWORD);
        confirm.performClick();
        runUntil(modify::isFinishing);

        // With auto-login on, the saved router password follows the change. The router then
        // refuses the old password with -40401 and accepts the new one with 0.
        assertEquals(NEW_PASSWORD, PreferenceHelper.getRouterString(device.mac + "password"));
        assertEquals(-40401, device.verifyPassword("", ADMIN_PASSWORD));
        assertEquals(0, device.verifyPassword("", NEW_PASSWORD));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        loginRouter();
        ModifyAdminPwdActivity modify = Robolectric.buildActivity(ModifyAdminPwdActivity.class).setup().get();
        TextView confirm = modify.findViewById(R.id.tv_pwd_confirm);
        type(modify, R.id.et_admin_modify_pwd, "wrong-pass");
        confirm.performClick();
        // A wrong old password yields a toast, and the title still asks for the old password, so
        // the form stays on its first step.
        runUntil(() -> latestToastText() != null);

        assertEquals(modify.getString(R.string.pwd_invalid_reinput), latestToastText());
        assertEquals(modify.getString(R.string.account_please_input_old_pwd),
                ((TextView) modify.findViewById(R.id.tv_pwd_title)).getText().toString());
        synchronized (router.router()) {
            assertEquals(ADMIN_PASSWORD, router.router().device().get("password").getAsString());
        }
    }

    @Test
    public void changeUserNameAndPasswordThenLogsInWithThem() {
        RouterDevice device = loginRouter();
        synchronized (router.router()) {
            // Adds username_changeable to the router's module_spec and then reconnects the device,
            // so the connection is made after the capability change and before the form is built.
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").addProperty("username_changeable", 10);
        }
        assertEquals(0, MainApplication.deviceManager.connectDevice(device.deviceId));
        ModifyAdminPwdActivity modify = Robolectric.buildActivity(ModifyAdminPwdActivity.class).setup().get();
        TextView confirm = modify.findViewById(R.id.tv_pwd_confirm);
        type(modify, R.id.et_admin_modify_usr, "admin");
        type(modify, R.id.et_admin_modify_pwd, ADMIN_PASSWORD);
        confirm.performClick();
        runUntil(() -> confirm.getText().toString().equals(modify.getString(R.string.common_ok)));
        type(modify, R.id.et_admin_modify_usr, "owner");
        type(modify, R.id.et_admin_modify_pwd, NEW_PASSWORD);
        confirm.performClick();
        // Success here is a toast on the form itself rather than the screen finishing; its result
        // text is checked, then the router's stored username.
        runUntil(() -> modify.toast != null && modify.toast.isShowing());

        assertEquals(modify.getString(R.string.action_result_right), modify.toast.getResultText().getText().toString());
        synchronized (router.router()) {
            assertEquals("owner", router.router().device().get("username").getAsString());
        }
    }
}
