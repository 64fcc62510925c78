package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Registers the account of the first step with this password and its code (type 1 for a phone
 * number, 0 for an email); the result goes to the handler as MSG_REGISTER.
 */
class RegisterPasswordStartTask implements Runnable {
    final RegisterCloudPasswordActivity activity;

    RegisterPasswordStartTask(RegisterCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String account = activity.extras.getString("account");
        int result = CloudApi.registerAccount(account, activity.passwordInput.getText().toString(),
                activity.extras.getString("vericode"), CommonUtils.isPhoneNumber(account) ? 1 : 0);
        activity.handler.obtainMessage(RegisterPasswordHandlerCallback.MSG_REGISTER, result, 0).sendToTarget();
    }
}
