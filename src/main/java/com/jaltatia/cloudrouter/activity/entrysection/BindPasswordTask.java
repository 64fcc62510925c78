package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Asks the router to bind itself to the account; the result goes to the handler as
 * BindHandlerCallback.MSG_BIND.
 */
class BindPasswordTask implements Runnable {
    final AccountBindDutActivity activity;

    BindPasswordTask(AccountBindDutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int result = RouterSettingsApi.bindCloudAccount(activity.accountInput.getText().toString(),
                activity.passwordInput.getText().toString());
        activity.handler.obtainMessage(BindHandlerCallback.MSG_BIND, result, 0).sendToTarget();
    }
}
