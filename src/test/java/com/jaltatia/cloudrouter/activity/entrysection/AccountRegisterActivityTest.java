/*
 * Drives cloud registration opened from the login screen. requestCode enters an e-mail address and
 * submits. The verification-code view and then the password view appear in the same activity, so
 * the tests poll for each view. The real code is read from the cloud service. Success is checked
 * through a stored account and token, and refusals through a toast and the next step never
 * appearing.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering a cloud account with an e-mail address, a code from the cloud and a password. */
public class AccountRegisterActivityTest extends StandInTestBase {

    private AccountRegisterActivity openFromLogin() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.account_login_register_tv).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(AccountRegisterActivity.class, intent).setup().get();
    }

    private static void requestCode(AccountRegisterActivity register, String email) {
        // Taps in this order: the switch layout, the address, the checkbox, then submit.
        register.findViewById(R.id.account_register_switch_layout).performClick();
        ((TPCommonEditTextCombine) register.findViewById(R.id.account_register_account_et)).getClearEditText().setText(email);
        register.findViewById(R.id.account_register_checkbox).performClick();
        register.findViewById(R.id.account_register_register_tv).performClick();
    }

    /**
     * Sets the whole code into the first code field only.
     */
    private static void typeCode(AccountRegisterActivity register, String code) {
        ((EditText) register.findViewById(R.id.account_verify_code_et1)).setText(code);
    }

    @Test
    public void registerWithEmailCodeAndPasswordSignsIn() {
        AccountRegisterActivity register = openFromLogin();
        requestCode(register, "new@example.org");
        waitUntil(() -> register.findViewById(R.id.account_register_verifycode) != null);
        typeCode(register, cloud.service().verificationCode("new@example.org"));
        waitUntil(() -> register.findViewById(R.id.account_register_pwd_et) != null);
        ((TPCommonEditTextCombine) register.findViewById(R.id.account_register_pwd_et)).getClearEditText().setText("new-pass-9");
        register.findViewById(R.id.account_register_pwd_finish_tv).performClick();

        // A token is saved once the new account signs in, and the next screen started is
        // InitAppActivity.
        waitUntil(() -> PreferenceHelper.getCloudAccessToken() != null);
        assertEquals("new@example.org", PreferenceHelper.getUserEmail());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        synchronized (cloud.service()) {
            boolean found = false;
            // Scans every account, under the service's lock, for one with both the new name and
            // the new password.
            for (JsonElement a : cloud.service().state().getAsJsonArray("accounts")) {
                found |= a.getAsJsonObject().get("cloudUserName").getAsString().equals("new@example.org")
                        && a.getAsJsonObject().get("cloudPassword").getAsString().equals("new-pass-9");
            }
            assertEquals(true, found);
        }
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        AccountRegisterActivity register = openFromLogin();
        requestCode(register, "new@example.org");
        waitUntil(() -> register.findViewById(R.id.account_register_verifycode) != null);
        String code = cloud.service().verificationCode("new@example.org");
        // Chooses a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        typeCode(register, code.equals("000000") ? "111111" : "000000");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal is read as plain toast text, and the password step never appears.
        assertEquals(register.getString(R.string.error_20607), ShadowToast.getTextOfLatestToast());
        assertNull(register.findViewById(R.id.account_register_pwd_et));
    }

    @Test
    public void emailTheAppCannotAcceptIsRefused() {
        AccountRegisterActivity register = openFromLogin();
        // The app refuses this address, so the cloud never issued a code for it.
        requestCode(register, "new@example.museum");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(register.getString(R.string.account_email_register_error_toast),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString());
        assertNull(cloud.service().verificationCode("new@example.museum"));
    }
}
