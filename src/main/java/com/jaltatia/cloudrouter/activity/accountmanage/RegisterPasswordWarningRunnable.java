/*
 * Shows the password-input notice in the registration warning text; the reset screen uses the same
 * notice for a password its strength check rejects.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class RegisterPasswordWarningRunnable implements Runnable {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterPasswordWarningRunnable(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
    }
}
