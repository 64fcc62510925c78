/*
 * Confirm button of the change-password screen. It validates the new password on the UI thread,
 * then runs the blocking cloud call on the shared cached pool. The result is posted back to the UI
 * thread, where code 0 goes to onPasswordModified and any other code shows its error message.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A new password of 6 characters or more, typed the same twice, replaces the old one in the
 * cloud.
 */
class ModifyPasswordConfirmListener implements View.OnClickListener {
    final CloudAccountModifyPasswordActivity activity;

    ModifyPasswordConfirmListener(CloudAccountModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The three fields are read once, at the tap, so the worker sends exactly what was on
        // screen then.
        final String oldPassword = activity.oldPasswordInput.getText().toString();
        final String newPassword = activity.newPasswordInput.getText().toString();
        final String confirmPassword = activity.confirmPasswordInput.getText().toString();
        // Only a LEVEL_INVALID result from passwordStrength with bounds 6 and 10 blocks; every
        // other level goes on.
        if (CommonUtils.passwordStrength(newPassword, 6, 10) == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            activity.showModifyWarning();
            return;
        }
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // ec is final so that the UI runnable can read it; 0 means the cloud accepted the
                // change.
                final int ec = CloudApi.modifyCloudPassword(activity.username, oldPassword, newPassword, confirmPassword);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ec == 0) {
                            activity.onPasswordModified();
                        } else {
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    }
                });
            }
        });
    }
}
