/*
 * Click handler for the registration next button: the account and code are read on the UI thread,
 * the cloud checks them on a pooled thread, and the result is posted back through the activity's
 * handler.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;

/**
 * Has the cloud check the code for the account; the handler gets the result as
 * RegisterHandlerCallback.MSG_CHECK.
 */
class RegisterNextClickListener implements View.OnClickListener {
    final RegisterCloudAccountActivity activity;

    RegisterNextClickListener(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both texts are captured first, so the background task does not read the views.
        final String account = activity.phoneInput.getText().toString();
        final String code = activity.codeInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.checkRegVerifyCode(account, code);
                activity.handler.obtainMessage(RegisterHandlerCallback.MSG_CHECK, result, 0).sendToTarget();
            }
        });
    }
}
