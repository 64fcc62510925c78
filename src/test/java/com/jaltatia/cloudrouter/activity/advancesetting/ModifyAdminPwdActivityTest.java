package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J33: change the router admin password from the settings tab; the auto-login switch keeps it. */
public class ModifyAdminPwdActivityTest extends RouterAdminTestBase {
    private static final String NEW_PASSWORD = "admin-pass-2";

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        RouterDevice device = loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.tiv_advanced_settings_modify_router_admin_password).performClick();
        LoginManageActivity manage = follow(settings, LoginManageActivity.class);
        tap(manage.findViewById(R.id.slid_btn_auto_login));
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> PreferenceHelper.getRouterBoolean(device.mac + "autoLogin"));

        manage.findViewById(R.id.dtiv_modify_admin_pwd).performClick();
        ModifyAdminPwdActivity modify = follow(manage, ModifyAdminPwdActivity.class);
        TextView confirm = modify.findViewById(R.id.tv_pwd_confirm);
        TPCommonEditTextCombine password = modify.findViewById(R.id.et_admin_modify_pwd);
        password.getClearEditText().setText(PASSWORD);
        confirm.performClick();
        runUntil(() -> confirm.getText().toString().equals(modify.getString(R.string.common_ok)));
        password.getClearEditText().setText(NEW_PASSWORD);
        confirm.performClick();
        runUntil(modify::isFinishing);

        assertEquals(NEW_PASSWORD, PreferenceHelper.getRouterString(device.mac + "password"));
        assertEquals(-40401, device.verifyPassword("", PASSWORD));
        assertEquals(0, device.verifyPassword("", NEW_PASSWORD));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        loginRouter();
        ModifyAdminPwdActivity modify = Robolectric.buildActivity(ModifyAdminPwdActivity.class).setup().get();
        TextView confirm = modify.findViewById(R.id.tv_pwd_confirm);
        TPCommonEditTextCombine password = modify.findViewById(R.id.et_admin_modify_pwd);
        password.getClearEditText().setText("wrong-pass");
        confirm.performClick();
        runUntil(() -> latestToastText() != null);

        assertEquals(modify.getString(R.string.pwd_invalid_reinput), latestToastText());
        assertEquals(modify.getString(R.string.account_please_input_old_pwd),
                ((TextView) modify.findViewById(R.id.tv_pwd_title)).getText().toString());
        synchronized (router.router()) {
            assertEquals(PASSWORD, router.router().device().get("password").getAsString());
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
