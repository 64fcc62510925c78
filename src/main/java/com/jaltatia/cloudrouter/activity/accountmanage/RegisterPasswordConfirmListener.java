/*
 * Confirm button on the registration password screen. It checks strength first and equality
 * second, and starts registration through the activity only when both checks pass.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * A password of 6 characters or more, typed the same twice, is registered.
 */
class RegisterPasswordConfirmListener implements View.OnClickListener {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterPasswordConfirmListener(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String password = activity.passwordInput.getText().toString();
        // Only LEVEL_INVALID stops here; every other strength level goes on to the match check.
        if (CommonUtils.passwordStrength(password, 6, 10) == CommonUtils.LEVEL_INVALID) {
            activity.showPasswordWarning();
        } else if (!password.equals(activity.confirmPasswordInput.getText().toString())) {
            activity.showPasswordError();
        } else {
            activity.submitRegister();
        }
    }
}
