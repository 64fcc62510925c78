package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Runs on a worker after the sign-in: asks the router to bind itself to the account.
 */
class BindAccountSuccessTask implements Runnable {
    final BindCloudAccountActivity activity;

    BindAccountSuccessTask(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (RouterSettingsApi.bindCloudAccount(activity.accountInput.getText().toString(),
                activity.passwordInput.getText().toString()) == 0) {
            activity.onLoginSuccess();
        } else {
            activity.onLoginFailure();
        }
    }
}
