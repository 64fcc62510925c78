/*
 * Runnable that sets the reset-password screen's warning text to the passwords-not-same notice
 * through ViewUtils, using the activity it was built with.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class ResetPasswordMismatchRunnable implements Runnable {
    final CloudAccountManageResetPasswordActivity activity;

    ResetPasswordMismatchRunnable(CloudAccountManageResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_not_same);
    }
}
