/*
 * Builds the older admin password screen directly and fills in the old password, a new one and a
 * mismatching repeat. It checks that the form shows the mismatch warning and that the router keeps
 * its admin password.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older admin password form (no route leads to it): a mismatching confirmation is refused. */
public class ModifyAdminPasswordActivityTest extends RouterAdminTestBase {
    @Test
    public void mismatchingConfirmationIsRefused() {
        loginRouter();
        // Created directly after logging in, with no intent extras.
        ModifyAdminPasswordActivity modify = Robolectric.buildActivity(ModifyAdminPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_password)).setText(ADMIN_PASSWORD);
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_new_password)).setText("admin-pass-2");
        ((EditText) modify.findViewById(R.id.et_cloud_account_modify_new_password_again)).setText("admin-pass-3");
        modify.findViewById(R.id.btn_cloud_account_modify_password_confirm).performClick();

        TextView warning = modify.findViewById(R.id.tv_cloud_account_modify_password_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(modify.getString(R.string.password_err_not_match), warning.getText().toString());
        // The router's stored password is read under its lock; because it is still ADMIN_PASSWORD,
        // nothing was sent.
        synchronized (router.router()) {
            assertEquals(ADMIN_PASSWORD, router.router().device().get("password").getAsString());
        }
    }
}
