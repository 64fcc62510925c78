/*
 * Binds the router to the new cloud account. UI work goes through runOnUiThread while the blocking
 * router call runs on the calling thread, and the outcome goes either to the retry dialog or to
 * the handler.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Has the router bind itself to the registered account with its password; the result goes to the
 * handler as MSG_BIND. A lost connection (-1) offers the retry dialog.
 */
class RegisterPasswordSubmitRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;
    final SingleInstanceDialog controller;

    RegisterPasswordSubmitRunnable(CloudAccountManageRegistePasswordActivity activity, SingleInstanceDialog controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void run() {
        // The loading dialog is posted rather than shown directly, and the bind call below does
        // not wait for it to appear.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingDialog = ViewUtils.showLoadingDialog(activity, null);
            }
        });
        // The user name comes from the args passed from the previous step, and the password is
        // read from the field at run time.
        int ec = RouterSettingsApi.bindCloudAccount(activity.args.getString("cloudUserName"),
                activity.passwordInput.getText().toString());
        if (ec == -1) {
            activity.runOnUiThread(new RegisterDismissLoadingRunnable(activity));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.show();
                }
            });
            return;
        }
        // On success, or on any error other than -1, the loading dialog is left open here; the
        // handler callback's next step decides what follows.
        activity.handler.obtainMessage(RegisterPasswordHandlerCallback.MSG_BIND, ec, 0).sendToTarget();
    }
}
