package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Locks the code button (codeSent) and asks the cloud to send a registration code to the account
 * (type 1 for a phone number, 0 for an email); the handler gets the result as
 * RegisterHandlerCallback.MSG_CODE.
 */
class GetCodeClickListener implements View.OnClickListener {
    final RegisterCloudAccountActivity activity;

    GetCodeClickListener(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.codeSent = 1;
        ViewUtils.setEnabledRecursive(activity.getCodeButton, false);
        final String account = activity.phoneInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.getRegVerifyCode(account, CommonUtils.isPhoneNumber(account) ? 1 : 0);
                activity.handler.obtainMessage(RegisterHandlerCallback.MSG_CODE, result, 0).sendToTarget();
            }
        });
    }
}
