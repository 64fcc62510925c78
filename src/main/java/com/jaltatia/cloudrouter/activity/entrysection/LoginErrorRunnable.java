/*
 * Ends a failed login on screen: dismisses the loading dialog if one exists, then shows the wrong
 * account-or-password notice.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class LoginErrorRunnable implements Runnable {
    final LoginCloudActivity activity;

    LoginErrorRunnable(LoginCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The null check covers a screen where no loading dialog was ever created.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.account_login_pwd_error);
    }
}
