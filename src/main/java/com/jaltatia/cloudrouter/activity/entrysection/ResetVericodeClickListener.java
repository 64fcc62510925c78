package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Locks the code button (countdownState) and asks the cloud to send a reset code to the account
 * (type 1 for a phone number, 0 for an email); the handler gets the result as
 * ResetAccountHandlerCallback.MSG_CODE.
 */
class ResetVericodeClickListener implements View.OnClickListener {
    final ResetCloudAccountActivity activity;

    ResetVericodeClickListener(ResetCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.countdownState = 1;
        ViewUtils.setEnabledRecursive(activity.vericodeButton, false);
        final String account = activity.accountInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.getResetPasswordVerifyCode(account, CommonUtils.isPhoneNumber(account) ? 1 : 0);
                activity.handler.obtainMessage(ResetAccountHandlerCallback.MSG_CODE, result, 0).sendToTarget();
            }
        });
    }
}
