/*
 * Logs in to the router as admin and fills the old and new password fields. It confirms the
 * change, waits for the form to close, then checks the success toast and that the device accepts
 * the new password.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.device.RouterDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older form that changes the router admin password (its settings tab is not built). */
public class RouterModifyAdminPasswordActivityTest extends RouterAdminTestBase {
    @Test
    public void changePassword() {
        // Keeps the logged-in device so the new password can be checked on it after the form
        // closes.
        RouterDevice device = loginRouter();
        RouterModifyAdminPasswordActivity modify = Robolectric.buildActivity(RouterModifyAdminPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_password)).setText(ADMIN_PASSWORD);
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_new_password)).setText("admin-pass-2");
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_new_password_again)).setText("admin-pass-2");
        modify.findViewById(R.id.btn_cloud_account_modify_password_confirm).performClick();
        // The change goes through the router before the form finishes, so the checks wait for
        // that.
        runUntil(modify::isFinishing);

        assertEquals(modify.getString(R.string.action_result_right), latestToastText());
        // verifyPassword returns 0 on success, here with an empty user name and the new password.
        assertEquals(0, device.verifyPassword("", "admin-pass-2"));
    }
}
