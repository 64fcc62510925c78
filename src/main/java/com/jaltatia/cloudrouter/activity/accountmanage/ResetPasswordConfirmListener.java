/*
 * Confirm button of the reset password screen. It checks the new password on the UI thread, then
 * sends the reset on a pooled thread with the account and code carried in the args from the
 * previous step. No handler is used; the worker acts on the result itself.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A password of 6 characters or more, typed the same twice, is set for the account with the
 * checked reset code.
 */
class ResetPasswordConfirmListener implements View.OnClickListener {
    final CloudAccountManageResetPasswordActivity activity;

    ResetPasswordConfirmListener(CloudAccountManageResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String password = activity.passwordInput.getText().toString();
        // A password rejected by the strength check gets the notice set directly here, and nothing
        // is sent.
        if (CommonUtils.passwordStrength(password, 6, 10) == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
            return;
        }
        if (!password.equals(activity.confirmPasswordInput.getText().toString())) {
            activity.showPasswordMismatch();
            return;
        }
        // The account and code come from args and were already accepted by the code check on the
        // previous screen.
        final String account = activity.args.getString("cloudUserName");
        final String code = activity.args.getString("veriCode");
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The type follows the account: isPhoneNumber true gives 1, otherwise 0. An error
                // code of 0 leads to the success path, and any other value, -1 included, is shown
                // as the cloud's error message.
                int ec = CloudApi.resetCloudPassword(account, password, code, CommonUtils.isPhoneNumber(account) ? 1 : 0);
                if (ec == 0) {
                    activity.showResetSuccess();
                } else {
                    ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(ec));
                }
            }
        });
    }
}
