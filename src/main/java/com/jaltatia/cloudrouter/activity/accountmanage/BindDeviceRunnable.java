/*
 * Blocking bind sequence. It shows the loading dialog, makes the bind call with the typed account
 * and password, and hides the dialog. It then reports by result code: 0 is success, -1 brings up
 * the retry dialog through runOnUiThread, and any other code shows the warning.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Has the router bind itself to the account. A lost connection (-1) offers the retry dialog,
 * another failure the warning.
 */
class BindDeviceRunnable implements Runnable {
    final CloudAccountManageBindDeviceActivity activity;
    final ProcessDialog loadingDialog;
    final SingleInstanceDialog controller;

    BindDeviceRunnable(CloudAccountManageBindDeviceActivity activity, ProcessDialog loadingDialog,
            SingleInstanceDialog controller) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.controller = controller;
    }

    @Override
    public void run() {
        activity.showDialog(loadingDialog);
        // Both fields are read when run executes, not when the runnable was built, so the latest
        // input is sent.
        int ec = RouterSettingsApi.bindCloudAccount(activity.accountInput.getText().toString(),
                activity.passwordInput.getText().toString());
        // The dialog is dismissed before any outcome is shown, whatever the result code.
        activity.dismissDialog(loadingDialog);
        if (ec == 0) {
            activity.showBindSuccess();
        } else if (ec == -1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.show();
                }
            });
        } else {
            activity.showBindWarning();
        }
    }
}
