/*
 * Walks the forgot-password flow from the login screen. The account, code and new-password steps
 * appear one after another in the same activity, so the test polls for each step's view before
 * typing into it. The code is read from the cloud service for that e-mail. Success is checked in
 * the service's stored password, in a saved token and in the one bound device listed.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Resetting a forgotten cloud password with a code from the cloud, then signing in with it. */
public class AccountForgetActivityTest extends StandInTestBase {

    @Test
    public void resetPasswordWithCodeThenSignsIn() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.account_login_forget_tv).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        AccountForgetActivity forget = Robolectric.buildActivity(AccountForgetActivity.class, intent).setup().get();

        ((TPCommonEditTextCombine) forget.findViewById(R.id.account_forget_account_et)).getClearEditText().setText("user@example.com");
        forget.findViewById(R.id.account_forget_account_finish_tv).performClick();
        waitUntil(() -> forget.findViewById(R.id.account_forget_verifycode) != null);
        ((EditText) forget.findViewById(R.id.account_verify_code_et1)).setText(cloud.service().verificationCode("user@example.com"));
        waitUntil(() -> forget.findViewById(R.id.account_forget_pwd_et) != null);
        ((TPCommonEditTextCombine) forget.findViewById(R.id.account_forget_pwd_et)).getClearEditText().setText("reset-pass-2");
        forget.findViewById(R.id.account_forget_pwd_finish_tv).performClick();

        // Polls for both a token and a started screen, since signing in after the reset finishes
        // asynchronously.
        waitUntil(() -> PreferenceHelper.getCloudAccessToken() != null && shadowOf(forget).peekNextStartedActivity() != null);
        // The service's state is read under its lock.
        synchronized (cloud.service()) {
            assertEquals("reset-pass-2", cloud.service().state().getAsJsonArray("accounts").get(0)
                    .getAsJsonObject().get("cloudPassword").getAsString());
        }
        assertEquals(1, MainApplication.deviceManager.getRemoteDevices().size());
    }
}
