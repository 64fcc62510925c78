package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Signs in with the new account and, for bind type 1 (from the setup guide), binds the router to
 * it; the result goes to the handler as MSG_SUBMIT.
 */
class RegisterPasswordSubmitTask implements Runnable {
    final RegisterCloudPasswordActivity activity;

    RegisterPasswordSubmitTask(RegisterCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String account = activity.extras.getString("account");
        String password = activity.passwordInput.getText().toString();
        int result = CloudApi.loginAccount(account, password, "WirelessRouter_AndroidPhone",
                InstallationId.getInstallationId());
        if (result == 0) {
            PreferenceHelper.setUserEmail(account);
            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
            if (activity.bindType == 1) {
                result = RouterSettingsApi.bindCloudAccount(account, password);
            }
        }
        activity.handler.obtainMessage(RegisterPasswordHandlerCallback.MSG_SUBMIT, result, 0).sendToTarget();
    }
}
