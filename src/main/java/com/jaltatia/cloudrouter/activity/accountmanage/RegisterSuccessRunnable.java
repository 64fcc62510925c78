/*
 * After a successful bind, closes the loading dialog, shows the success toast and reopens the
 * account screen with the user name in the username extra.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Returns to the account screen, which shows the new account as bound.
 */
class RegisterSuccessRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterSuccessRunnable(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new RegisterDismissLoadingRunnable(activity).run();
        ToastUtil.showToast(R.string.cloud_device_bind_success);
        Intent intent = new Intent(activity, CloudAccountManageActivity.class);
        intent.putExtra("username", activity.args.getString("cloudUserName"));
        // CLEAR_TOP closes the activities above an account screen already in the task, and finish
        // closes this one, so back does not return to the registration steps.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
