/*
 * Signs in from the login screen: fields are read and the loading dialog shown on the tapping
 * thread, the cloud login runs on a pool thread, and only the move to the device list returns to
 * the UI thread.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Signs in to the cloud; on success the account and token are kept and the device list opens,
 * otherwise the login error shows.
 */
class LoginClickListener implements View.OnClickListener {
    final LoginCloudActivity activity;

    LoginClickListener(LoginCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Reading both fields before the hand-off gives the worker the values as they were at the
        // tap.
        final String account = activity.accountInput.getText().toString();
        final String password = activity.passwordInput.getText().toString();
        activity.showLoadingDialog();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.loginAccount(account, password, "WirelessRouter_AndroidPhone",
                        InstallationId.getInstallationId());
                if (result != 0) {
                    // A failed login drops any stored access token, so an earlier one does not
                    // outlive the failed attempt.
                    PreferenceHelper.clearCloudAccessToken();
                    activity.showLoginError();
                    return;
                }
                PreferenceHelper.setUserEmail(account);
                // The token is taken from the shared router comm object right after the successful
                // login and stored with the account.
                PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.goToDeviceList();
                    }
                });
            }
        });
    }
}
