package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Starts the countdown, which locks the code button, and asks the cloud to send a code to the
 * account (type 1 for a phone number, 0 for an email); the handler gets the result as MSG_CODE.
 */
class ResetAccountGetVeriCodeListener implements View.OnClickListener {
    final CloudAccountManageResetAccountActivity activity;

    ResetAccountGetVeriCodeListener(CloudAccountManageResetAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!CommonUtils.isPhoneNumber(activity.accountInput.getText().toString())
                && !CommonUtils.isValidEmail(activity.accountInput.getText().toString())) {
            activity.checkAccountInput();
            return;
        }
        activity.countdown = activity.countdownTotal;
        activity.updateVeriCodeButton(activity.getVeriCodeButton, false);
        final String account = activity.accountInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = CloudApi.getResetPasswordVerifyCode(account, CommonUtils.isPhoneNumber(account) ? 1 : 0);
                activity.handler.obtainMessage(ResetAccountHandlerCallback.MSG_CODE, ec, 0).sendToTarget();
            }
        });
    }
}
