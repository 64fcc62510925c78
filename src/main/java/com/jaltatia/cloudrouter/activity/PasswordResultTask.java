package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Shows the message of a failed password change (token errors are handled first) and closes the
 * screen when asked to.
 */
class PasswordResultTask implements Runnable {
    final RouterModifyAdminPasswordActivity activity;
    final int result;
    final boolean finish;

    PasswordResultTask(RouterModifyAdminPasswordActivity activity, int result, boolean finish) {
        this.activity = activity;
        this.result = result;
        this.finish = finish;
    }

    @Override
    public void run() {
        AppUtil.handleTokenError(activity, result);
        ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(result));
        if (finish) {
            activity.finish();
        }
    }
}
