/*
 * Mismatch step of the change-password screen. It shows the passwords-not-same text in
 * warningText, which the fields' text hooks hide again on the next edit.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class ModifyPasswordWarningRunnable implements Runnable {
    final CloudAccountModifyPasswordActivity activity;

    ModifyPasswordWarningRunnable(CloudAccountModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_not_same);
    }
}
