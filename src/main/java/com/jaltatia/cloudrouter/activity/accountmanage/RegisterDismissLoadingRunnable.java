/*
 * Closes the password screen's loading dialog if one is open and then clears the field, so a
 * second run, or a run before any dialog was shown, does nothing.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

class RegisterDismissLoadingRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterDismissLoadingRunnable(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }
}
