/*
 * Does the sign-in half of binding. The click replaces any open loading dialog and reads both
 * fields. It then calls CloudApi.loginAccount on a CachedThreadPool worker with a fixed client
 * type and the installation id.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Shows the loading dialog and signs in to the cloud on a worker; the handler gets 1 for a
 * signed-in account and 0 otherwise.
 */
class BindNextClickListener implements View.OnClickListener {
    final BindCloudAccountActivity activity;

    BindNextClickListener(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means a second click does not leave an earlier dialog open without a
        // reference.
        activity.dismissLoadingDialog();
        activity.loadingDialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.device_binding));
        // Both fields are read here on the UI thread, because the worker must not touch the views.
        final String account = activity.accountInput.getText().toString();
        final String password = activity.passwordInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = CloudApi.loginAccount(account, password, "WirelessRouter_AndroidPhone",
                        InstallationId.getInstallationId());
                // Login result 0 becomes message 1. Any other result, for example -5, becomes
                // message 0.
                activity.handler.sendEmptyMessage(result == 0 ? 1 : 0);
            }
        });
    }
}
