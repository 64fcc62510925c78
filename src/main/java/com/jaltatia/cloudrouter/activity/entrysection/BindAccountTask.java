package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.InstallationId;

/**
 * Signs in to the cloud with the account and password; the result goes to the handler as
 * BindHandlerCallback.MSG_ACCOUNT.
 */
class BindAccountTask implements Runnable {
    final AccountBindDutActivity activity;

    BindAccountTask(AccountBindDutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int result = CloudApi.loginAccount(activity.accountInput.getText().toString(),
                activity.passwordInput.getText().toString(), "WirelessRouter_AndroidPhone",
                InstallationId.getInstallationId());
        activity.handler.obtainMessage(BindHandlerCallback.MSG_ACCOUNT, result, 0).sendToTarget();
    }
}
