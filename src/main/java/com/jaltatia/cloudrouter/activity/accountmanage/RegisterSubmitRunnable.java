/*
 * Registration step of the password screen. It posts a loading dialog and makes the blocking cloud
 * register call on the calling thread. It then either offers the retry dialog or hands the error
 * code to the handler, whose success branch goes on to the router bind.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Registers the account with this password and the checked code (type 1 for a phone number, 0 for
 * an email); the result goes to the handler as MSG_REGISTER. A lost connection (-1) offers the
 * retry dialog.
 */
class RegisterSubmitRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;
    /**
     * The account is passed in by the caller, while the verification code is read from the
     * activity's args at run time.
     */
    final String cloudUserName;
    final SingleInstanceDialog controller;

    RegisterSubmitRunnable(CloudAccountManageRegistePasswordActivity activity, String cloudUserName,
            SingleInstanceDialog controller) {
        this.activity = activity;
        this.cloudUserName = cloudUserName;
        this.controller = controller;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingDialog = ViewUtils.showLoadingDialog(activity, null);
            }
        });
        // The type comes from the account string alone: isPhoneNumber true gives 1, and anything
        // else, even a string that is not a valid email, gives 0.
        int ec = CloudApi.registerAccount(cloudUserName, activity.passwordInput.getText().toString(),
                activity.args.getString("veriCode"), CommonUtils.isPhoneNumber(cloudUserName) ? 1 : 0);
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
        activity.handler.obtainMessage(RegisterPasswordHandlerCallback.MSG_REGISTER, ec, 0).sendToTarget();
    }
}
