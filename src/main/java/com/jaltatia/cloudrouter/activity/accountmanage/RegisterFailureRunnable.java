/*
 * Ends a failed registration on the password screen. It runs the dismiss runnable inline rather
 * than posting it, then shows the register-failed notice.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class RegisterFailureRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterFailureRunnable(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new RegisterDismissLoadingRunnable(activity).run();
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_register_failed);
    }
}
