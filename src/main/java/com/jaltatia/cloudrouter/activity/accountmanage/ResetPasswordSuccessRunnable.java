/*
 * Runs once a password reset succeeds: it shows a success toast, opens the bind-device screen with
 * the activity's fromplugin value, and then finishes the reset screen.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Returns to the bind screen, where the account can be bound with the new password.
 */
class ResetPasswordSuccessRunnable implements Runnable {
    final CloudAccountManageResetPasswordActivity activity;

    ResetPasswordSuccessRunnable(CloudAccountManageResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.showToast(R.string.password_modify_success);
        Intent intent = new Intent(activity, CloudAccountManageBindDeviceActivity.class);
        intent.putExtra("fromplugin", activity.fromPlugin);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a bind screen already in the task and closes the
        // activities above it, so no second bind screen is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
