package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Shows the message of a failed password change (token errors are handled first) and closes the
 * screen when asked to.
 */
class PasswordResultTask implements Runnable {
    final RouterModifyAdminPasswordActivity this$0;
    final int result;
    final boolean finish;

    PasswordResultTask(RouterModifyAdminPasswordActivity this$0, int result, boolean finish) {
        this.this$0 = this$0;
        this.result = result;
        this.finish = finish;
    }

    @Override
    public void run() {
        AppUtil.handleTokenError(this$0, result);
        ViewUtils.setNoticeString(this$0, this$0.warningText, CommonUtils.getErrorMessage(result));
        if (finish) {
            this$0.finish();
        }
    }
}
