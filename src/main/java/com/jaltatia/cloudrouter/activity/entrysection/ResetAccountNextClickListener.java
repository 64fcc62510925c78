/*
 * Click handler for the reset next button: the account and code are read on the UI thread, the
 * cloud checks them on a pooled thread, and the integer result is posted back through the
 * activity's handler.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;

/**
 * Has the cloud check the reset code for the account; the handler gets the result as
 * ResetAccountHandlerCallback.MSG_CHECK.
 */
class ResetAccountNextClickListener implements View.OnClickListener {
    final ResetCloudAccountActivity activity;

    ResetAccountNextClickListener(ResetCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both texts are captured first, so the background task does not read the views.
        final String account = activity.accountInput.getText().toString();
        final String code = activity.vericodeInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.checkResetPasswordVerifyCode(account, code);
                // A zero in arg1 opens the new-password step.
                activity.handler.obtainMessage(ResetAccountHandlerCallback.MSG_CHECK, result, 0).sendToTarget();
            }
        });
    }
}
